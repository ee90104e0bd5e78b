/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding and returns ciphertext as
 * Base64 text. The key and the IV both come from one passphrase: createValues splits it in half,
 * and padString forces each half to 16 characters. As a result, a given passphrase always yields
 * the same key and IV, and equal inputs always give equal ciphertext. No state is kept between
 * calls.
 */
package net.dalnovan.client.persistance;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AESCrypto
 */
class AesCrypto {

    // Variables
    private static final int LENGTH = 16;
    private static final String UTF_8 = "UTF-8";
    private static final String AES = "AES";
    private static final String CIPHER_AES = "AES/CBC/PKCS5PADDING";

    // Methods
    public AesCrypto() {
    }

    public String encrypt(String aesKey, String value) throws GeneralSecurityException, UnsupportedEncodingException {
        Values values = createValues(aesKey);
        // The IV must encode to exactly 16 bytes, but padString counts characters, so this holds
        // only when the IV half is single-byte in UTF-8.
        IvParameterSpec iv = new IvParameterSpec(values.getInitVector().getBytes(UTF_8));
        SecretKeySpec skeySpec = new SecretKeySpec(values.getKey().getBytes(UTF_8), AES);
        Cipher cipher = Cipher.getInstance(CIPHER_AES);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

        byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
        return Base64.encodeBase64String(encrypted);
    }

    public String decrypt(String aesKey, String value) throws GeneralSecurityException, UnsupportedEncodingException {
        Values values = createValues(aesKey);
        IvParameterSpec iv = new IvParameterSpec(values.getInitVector().getBytes(UTF_8));
        SecretKeySpec skeySpec = new SecretKeySpec(values.getKey().getBytes(UTF_8), AES);

        Cipher cipher = Cipher.getInstance(CIPHER_AES);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        // Reverses encrypt in the opposite order, Base64 decode first and then decrypt; a wrong
        // passphrase can surface here as a padding failure inside GeneralSecurityException.
        byte[] original = cipher.doFinal(Base64.decodeBase64(value.getBytes(UTF_8)));

        return new String(original, UTF_8);
    }

    private Values createValues (String keyMaterial) {
        // Example: a 10-character passphrase gives mid 5, so characters 0-4 become the key and 5-9
        // the IV; with an odd length the IV half gets the extra character.
        int mid = keyMaterial.length() / 2;
        String key = keyMaterial.substring(0, mid);
        String initVector = keyMaterial.substring(mid);

        key = padString(key);
        initVector = padString(initVector);

        return new Values(key, initVector);
    }

    /**
     * Truncates to the first 16 characters or appends '0' until there are 16, so a 5-character
     * half gains eleven '0's.
     */
    private String padString(String value) {
        if (value.length() > LENGTH) {
            return value.substring(0, LENGTH);
        }
        if (value.length() < LENGTH) {
            StringBuilder sb = new StringBuilder(value);

            while (sb.length() < LENGTH) {
                sb.append('0');
            }

            return sb.toString();
        }

        return value;
    }

    // Inner classes
    private static class Values {
        // Variables
        private final String mKey;
        private final String mInitVector;

        // Methods
        public Values(String key, String initVector) {
            mKey = key;
            mInitVector = initVector;
        }

        public String getKey() {
            return mKey;
        }

        public String getInitVector() {
            return mInitVector;
        }

    }
}
