package net.dalnovan.client.persistance;

/**
 * Persists Java properties to property files in the save path, one file per wrapper name
 * (lower-cased, with a ".properties" extension).
 *
 * If a property file doesn't exist for a wrapper, it will be created.
 */
public interface PropertiesManager {

    /**
     * Adds a property to the property list of the wrapper file.
     * @param wrapper name of the wrapper (used as the file name)
     * @param key A non-null key.
     * @param value A value. Can be {@code null}.
     */
    void put(String wrapper, String key, String value);

    /**
     * Retrieves a property based on its key.
     * @param key A non-null key.
     * @return The property value or {@code null} if the key can't be found.
     */
    String get(String wrapper, String key);

    /**
     * Removes a property and returns its value, if it exists.
     * @param key The property key to delete.
     * @return The property value or {@code null} if the key can't be found.
     */
    String remove(String wrapper, String key);

    /**
     * Deletes the file for the given wrapper and removes it from the manager.
     * @param wrapper The wrapper to delete.
     * @return true if the wrapper existed and was deleted; false otherwise.
     */
    boolean delete(String wrapper);

    /**
     * Flushes all properties for all wrappers to disk.
     */
    void flush();

    /**
     * Gets the save path for property_file files.
     * @return save path.
     */
    String getSavePath();

}
