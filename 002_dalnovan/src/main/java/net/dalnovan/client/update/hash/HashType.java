/*
 * Maps each checksum algorithm to its Java security provider name and to the lower-case spellings
 * accepted in JSON, and can create a MessageDigest for it or check whether the runtime provides
 * one.
 */
package net.dalnovan.client.update.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A enum that define the different checksum algorithms
 */
public enum HashType {
    SHA3_512("SHA3-512", "sha3-512"),
    SHA3_256("SHA3-256","sha3-256"),
    SHA512("SHA-512", "sha512", "sha-512"),
    SHA256("SHA-256", "sha256", "sha-256"),
    SHA1("SHA-1", "sha1", "sha-1");

    private final String mJavaName;
    private final String[] mSupportedJsonName;

    /**
     * The first argument goes to MessageDigest.getInstance; any remaining arguments are the JSON
     * aliases.
     */
    HashType(String javaName, String... supportJsonName) {
        mJavaName = javaName;
        mSupportedJsonName = supportJsonName;
    }

    public String getJavaName() {
        return mJavaName;
    }

    public String[] getSupportedJsonName() {
        return mSupportedJsonName;
    }

    public MessageDigest getMessageDigest() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(mJavaName);
    }

    /**
     * Any NoSuchAlgorithmException from the lookup is turned into false rather than rethrown.
     */
    public boolean isSupported() {
        boolean isSupported = true;
        try {
            if (MessageDigest.getInstance(mJavaName) == null) {
                isSupported = false;
            }
        } catch (NoSuchAlgorithmException e) {
            isSupported = false;
        }
        return isSupported;
    }
}
