/*
 * Provides the storage logic shared by the PropertiesManager implementations. It keeps a map from
 * lower-cased file name, extension included, to the file and its loaded properties. initialize
 * must run first to create the directory and load existing files. After that, get hands subclasses
 * the entry for a wrapper, creating an empty one in memory if none exists. Changes stay in memory
 * until flush writes every entry back, and delete drops an entry together with its file.
 */
package net.dalnovan.client.persistance;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class PropertiesManagerBase implements PropertiesManager {

    // Variables
    private static final Logger LOG = LoggerFactory.getLogger(PropertiesManagerBase.class);
    private static final String FILE_EXT = ".properties";

    private final String mSavePath;
    /**
     * Wrapper "Settings" maps to key "settings.properties"; every lookup lower-cases first, so
     * wrapper names are case-insensitive.
     */
    private final Map<String, PropertiesFile> mPropertyFiles;

    // Methods
    PropertiesManagerBase(String savePath) {
        mSavePath = savePath;
        mPropertyFiles = new ConcurrentHashMap<>();
    }

    synchronized void initialize() {
        File directoryDir = new File(mSavePath);

        FileInputStream fileInputStream = null;
        try {
            // If the directory is missing and cannot be created, nothing is loaded and the manager
            // starts empty; later writes then fail and are logged by flush.
            if (!directoryDir.exists() && !directoryDir.mkdirs()) {
                LOG.warn("[WARN] Unable to create properties path");
            } else {
                String[] filesList = directoryDir.list();
                if (filesList != null) {
                    for (String fileName : filesList) {
                        // The suffix test is case-sensitive but the map key is lower-cased, so two
                        // files differing only in case collapse into one entry, and the later
                        // listed one wins.
                        if (fileName.endsWith(FILE_EXT)) {
                            try {
                                File file = new File(mSavePath + File.separator + fileName);
                                Properties properties = new Properties();
                                fileInputStream = new FileInputStream(file);
                                properties.load(fileInputStream);
                                fileInputStream.close();

                                mPropertyFiles.put(fileName.toLowerCase(), new PropertiesFile(file, properties));
                            } catch (IOException | IllegalArgumentException e) {
                                LOG.error("Unable to initialize PropertiesManager", e);
                            } finally {
                                safeClose(fileInputStream);
                            }
                        }
                    }
                }
            }
        } finally {
            safeClose(fileInputStream);
        }
    }

    @Override
    public String getSavePath() {
        return mSavePath;
    }

    @Override
    public synchronized void flush() {
        // Every entry is rewritten, including empty ones created only by a read, so looking up a
        // new wrapper leaves an empty file on disk after flush.
        for (Map.Entry<String, PropertiesFile> entry: mPropertyFiles.entrySet()) {
            PropertiesFile propertiesFile = entry.getValue();
            Properties properties = propertiesFile.getProperties();
            File file = propertiesFile.getFile();

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                properties.store(outputStream, "");
            } catch (IOException e) {
                LOG.error("Couldn't flush properties", e);
            } finally {
                safeClose(outputStream);
            }
        }
    }

    @Override
    public boolean delete(String propertiesFile) {
        // Accepts a name with or without the extension, so "Settings" and "settings.properties"
        // both remove the "settings.properties" entry.
        String lcName = propertiesFile.toLowerCase();
        // Entries are keyed by file name including the extension
        if (!lcName.endsWith(FILE_EXT)) {
            lcName = lcName + FILE_EXT;
        }
        // Removing the entry from the map first stops a later flush from writing the file back; a
        // name not in the map returns false without touching the disk.
        PropertiesFile file = mPropertyFiles.remove(lcName);

        if (file != null) {
            if (file.getProperties() != null) {
                file.getProperties().clear();
            }
            if (file.getFile() != null) {
                return file.getFile().delete();
            }
        }

        return false;
    }

    // Private methods
    private void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LOG.error("Unable to close", e);
            }
        }
    }

    PropertiesFile get(String wrapperName) {
        String lcName = wrapperName.toLowerCase();
        // Unlike delete, this always appends the extension, so callers pass wrapper names without
        // it.
        PropertiesFile propFile = mPropertyFiles.get(lcName + FILE_EXT);
        // File DNE, creating a new one
        if (propFile == null) {
            File file = new File(mSavePath + File.separator + lcName + FILE_EXT);
            propFile = new PropertiesFile(file, new Properties());
            mPropertyFiles.put(lcName + FILE_EXT, propFile);
        }
        return propFile;
    }

}
