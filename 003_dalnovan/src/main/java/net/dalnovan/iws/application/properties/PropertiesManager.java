package net.dalnovan.iws.application.properties;

/**
 * Represents a class to manage properties backed by properties files. All
 * things that implement this class should be thread-safe.
 *
 */
public interface PropertiesManager {

    /**
     * Puts a property into the properties manager.
     *
     * @param propertiesFile
     *            - the name of the properties file to read/write
     * @param key
     *            - the key of the property
     * @param value
     *            - the value of the property
     */
    void put(String propertiesFile, String key, String value);

    /**
     * Gets a property from the properties manager.
     *
     * @param propertiesFile
     *            - the name of the properties file to read/write
     * @param key
     *            - the key of the property
     *
     * @return the value of the property
     */
    String get(String propertiesFile, String key);

    /**
     * Removes a property from the properties manager.
     *
     * @param propertiesFile
     *            - the name of the properties file to read/write
     * @param key
     *            - the key of the property
     *
     * @return the value removed
     */
    String remove(String propertiesFile, String key);

    /**
     * Flushes all properties to the managed properties files.
     */
    void flush();

    /**
     * Gets the path properties will be saved to.
     *
     * @return the save path of properties files.
     */
    String getSavePath();

}
