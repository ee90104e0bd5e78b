/*
 * Pairs a file on disk with the in-memory Properties that the manager reads and edits, then writes
 * back to that file on flush. Both references are set once in the constructor and never replaced
 * in the shown code. Changes made to the returned Properties object are therefore what gets saved.
 */
package net.dalnovan.iws.application.properties;

import java.io.File;
import java.util.Properties;

/**
 * Represents a properties file and its backing properties object.
 *
 */
class PropertiesFile {

    private File mFile;
    private Properties mProperties;

    /**
     * Creates a new properties file.
     *
     * @param file
     *            - the properties file to write properties.
     * @param properties
     *            - the backing properties file to reference when looking up
     *            properties.
     */
    PropertiesFile(File file, Properties properties) {
        mFile = file;
        mProperties = properties;
    }

    /**
     * Gets the properties file.
     *
     * @return the properties file
     */
    public File getFile() {
        return mFile;
    }

    /**
     * Gets the backing properties object.
     *
     * @return the backing properties object.
     */
    public Properties getProperties() {
        return mProperties;
    }

}
