/*
 * Builds ready-to-use PropertiesManager instances, either plain or AES-encrypting, for one
 * directory. Each method constructs the manager and calls initialize before returning it. That
 * creates the directory if needed and loads the property files already in it, so callers never
 * receive an uninitialized manager.
 */
package net.dalnovan.client.persistance;

public final class PropertiesFactory {

    private PropertiesFactory() {
    }

    /**
     * Creates a {@code PropertiesManager} that will read and write properties to the given directory.
     * @param savePath absolute path of directory where property file is to be saved
     * @return {@code PropertiesManager}
     */
    public static PropertiesManager create(String savePath) {
        PropertiesManagerDefault propertiesManager = new PropertiesManagerDefault(savePath);
        propertiesManager.initialize();
        return propertiesManager;
    }

    /**
     * Creates a {@code PropertiesManager} that will read and write properties (including both key and value) to the
     * given directory. Uses AES encryption with a provided passphrase.
     *
     * @param savePath absolute path of directory where property file is to be saved
     * @param key symmetric key used for AES encryption
     * @return {@code PropertiesManager}
     */
    public static PropertiesManager createSecure(String savePath, String key) {
        PropertiesManagerSecure propertiesManager = new PropertiesManagerSecure(savePath, key);
        // AesCrypto derives both the AES key and the IV from this string, so values written
        // earlier can be read back only with exactly the same passphrase.
        propertiesManager.initialize();
        return propertiesManager;
    }

}
