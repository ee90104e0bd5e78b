/*
 * Stores property keys and values unchanged, in plain text, through the per-wrapper Properties
 * that the base class supplies and later flushes.
 */
package net.dalnovan.client.persistance;

import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PropertiesManagerDefault.java<br>
 * Default implementation of PropertyManager. This class does not use encryption.
 */
class PropertiesManagerDefault extends PropertiesManagerBase {

    // Variables
    private static final Logger LOG = LoggerFactory.getLogger(PropertiesManagerDefault.class);
    private Map<String, PropertiesFile> mPropertyFiles;

    // Constructors
    PropertiesManagerDefault(String savePath) {
        super(savePath);
    }

    @Override
    public void put(String propertiesFile, String key, String value) {
        Properties properties = get(propertiesFile).getProperties();
        // Properties, being a Hashtable, rejects null values, so null is stored as an empty string
        // and a later get returns "" rather than null.
        properties.put(key, value == null ? "" : value);
    }

    @Override
    public String get(String propertiesFile, String key) {
        return (String) get(propertiesFile).getProperties().get(key);
    }

    @Override
    public String remove(String propertiesFile, String key) {
        return (String) get(propertiesFile).getProperties().remove(key);
    }

}
