/*
 * Pairs a file on disk with its in-memory Properties; managers mutate the returned Properties in
 * place, and flush later writes them to the paired file.
 */
package net.dalnovan.client.persistance;

import java.io.File;
import java.util.Properties;

/**
 * PropertiesFile.java<br><br>
 * Represents a filename and its properties.
 */
class PropertiesFile {

    // Variables
    private File mFile;
    private Properties mProperties;

    // Methods
    PropertiesFile(File file, Properties properties) {
        mFile = file;
        mProperties = properties;
    }

    public File getFile() {
        return mFile;
    }

    public Properties getProperties() {
        return mProperties;
    }

}
