/*
 * Stores both property keys and values AES-encrypted with the manager's passphrase. A lookup
 * encrypts the requested key and searches for that ciphertext, which works only because AesCrypto
 * gives identical output for identical input. Results are decrypted before being returned, and
 * crypto errors surface as the unchecked SecureStorageException.
 */
package net.dalnovan.client.persistance;

import java.util.Properties;

/**
 * PropertiesManagerSecure.java<br>
 * This implementation of PropertiesManager offers encryption using AES.
 */
class PropertiesManagerSecure extends PropertiesManagerBase {

    // Variables
    private final String mKey;

    // Constructors
    PropertiesManagerSecure(String savePath, String key) {
        super(savePath);
        mKey = key;
    }

    @Override
    public void put(String propertiesFile, String key, String value) {
        Properties properties = get(propertiesFile).getProperties();
        // A null value is stored as an encrypted "", so get later returns "" for it; a null key
        // makes encrypt return null, which Properties rejects.
        properties.put(encrypt(key), encrypt(value == null ? "" : value));
    }

    @Override
    public String get(String propertiesFile, String key) {
        String value = (String) get(propertiesFile).getProperties().get(encrypt(key));
        // A key that is absent gives null from the map, and decrypt passes that null through
        // unchanged.
        return decrypt(value);
    }

    @Override
    public String remove(String propertiesFile, String key) {
        String value = (String) get(propertiesFile).getProperties().remove(encrypt(key));
        return decrypt(value);
    }

    private String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            AesCrypto crypto = new AesCrypto();
            return crypto.encrypt(mKey, value);
        } catch (Exception e) {
            throw new SecureStorageException("Unable to encrypt data", e);
        }
    }

    private String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            AesCrypto crypto = new AesCrypto();
            return crypto.decrypt(mKey, value);
        } catch (Exception e) {
            throw new SecureStorageException("Unable to decrypt data", e);
        }
    }

}
