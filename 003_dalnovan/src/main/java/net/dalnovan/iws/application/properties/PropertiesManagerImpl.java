/*
 * Keeps one in-memory Properties per .properties file in a single save directory, keyed by file
 * name including the extension. initialize loads every existing file, put creates an entry on
 * first use, and get and remove only read or edit memory. Nothing reaches disk until flush
 * rewrites every known file. initialize must run before any other call, since the map is created
 * there. Callers pass names without the extension; for example put("ui", k, v) uses the map key
 * ui.properties and the file of that name under the save path.
 */
package net.dalnovan.iws.application.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents a class to manage properties backed by properties files.
 *
 */
class PropertiesManagerImpl implements PropertiesManager {

    private static final Logger LOGGER = LogManager
            .getLogger(PropertiesManagerImpl.class);
    private static final String FILE_EXT = ".properties";

    /**
     * Key is the file name with its extension, e.g. "ui.properties"; stays null until initialize
     * runs.
     */
    private Map<String, PropertiesFile> mPropertyFiles;
    private String mSavePath;

    /**
     * Creates a new properties manager.
     *
     * @param savePath
     *            - the path properties files should be flushed to.
     */
    PropertiesManagerImpl(String savePath) {
        mSavePath = savePath;
    }

    /**
     * Initializes the properties manager by loading existing properties files
     * from the save path into memory.
     */
    protected synchronized void initialize() {
        mPropertyFiles = new HashMap<>();

        File directoryDir = new File(mSavePath);
        // If the directory is missing and cannot be created, the map stays empty and nothing is
        // loaded. Otherwise the existing or freshly made (empty) directory is scanned.
        if (!directoryDir.exists() && !directoryDir.mkdirs()) {
            LOGGER.warn("[WARN] Unable to create properties path");
        } else {
            String[] filesList = directoryDir.list();
            if (filesList != null) {
                for (String fileName : filesList) {
                    if (fileName.endsWith(FILE_EXT)) {
                        File file = new File(mSavePath
                                + File.separator + fileName);

                        Properties properties = new Properties();
                        try (FileInputStream inputStream = new FileInputStream(file)) {
                            properties.load(inputStream);
                        } catch (IOException | IllegalArgumentException er) {
                            LOGGER.error("Unable to load " + fileName, er);
                            continue;
                        }

                        mPropertyFiles.put(fileName,
                                new PropertiesFile(file, properties));
                    }
                }
            }
        }
    }

    @Override
    public void put(String propertiesFile, String key, String value) {
        PropertiesFile propFile = mPropertyFiles
                .get(propertiesFile + FILE_EXT);

        if (propFile == null) {
            File file = new File(mSavePath + File.separator
                    + propertiesFile + FILE_EXT);

            propFile = new PropertiesFile(file, new Properties());
            mPropertyFiles.put(propertiesFile + FILE_EXT, propFile);
        }

        Properties properties = propFile.getProperties();
        // A null value is stored as an empty string because Properties, being a Hashtable, rejects
        // null values.
        properties.put(key, value == null ? "" : value);
    }

    @Override
    public String get(String propertiesFile, String key) {
        String value = "";
        PropertiesFile propFile = mPropertyFiles
                .get(propertiesFile + FILE_EXT);

        if (propFile != null) {
            Properties properties = propFile.getProperties();
            if (properties != null) {
                // Returns "" when the file is unknown, but null when the file is known and lacks
                // the key.
                value = (String) properties.get(key);
            }
        }
        return value;
    }

    @Override
    public String remove(String propertiesFile, String key) {
        String value = "";
        PropertiesFile propFile = mPropertyFiles
                .get(propertiesFile + FILE_EXT);

        if (propFile != null) {
            Properties properties = propFile.getProperties();
            if (properties != null) {
                // Same split as get: "" for an unknown file, null for a missing key; only memory
                // changes until the next flush.
                value = (String) properties.remove(key);
            }
        }
        return value;
    }

    @Override
    public synchronized void flush() {
        for (Map.Entry<String, PropertiesFile> entry : mPropertyFiles
                .entrySet()) {
            PropertiesFile propertiesFile = entry.getValue();
            Properties properties = propertiesFile.getProperties();
            File file = propertiesFile.getFile();

            // Each file is rewritten in full; a failure on one file is logged and the loop goes on
            // to the rest.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                properties.store(outputStream, "");
            } catch (FileNotFoundException e) {
                LOGGER.error("Couldn't flush properties", e);
            } catch (IOException e) {
                LOGGER.error("Couldn't flush properties", e);
            }
        }
    }

    @Override
    public String getSavePath() {
        return mSavePath;
    }

}
