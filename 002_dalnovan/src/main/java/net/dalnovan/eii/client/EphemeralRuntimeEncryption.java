/*
 * Encrypts and decrypts byte arrays with AES-GCM under a single 256-bit key, generated when the
 * class initializes and held only in a static field. encrypt draws a fresh 12-byte IV on every
 * call and puts it in front of the cipher text and its 128-bit tag, and decrypt reads the IV back
 * from those first 12 bytes. The key exists only in this process, so output from one run cannot be
 * decrypted in another. Null input gives null output in both directions.
 */
package net.dalnovan.eii.client;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts secrets held in memory (tokens, passwords) with an AES key that is created at start-up
 * and never leaves the running process, so the plain values are not kept on the heap.
 * Output of encrypt is the random IV followed by the cipher text.
 */
public final class EphemeralRuntimeEncryption {

    private static final String CIPHER_AES_GCM = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final SecretKey KEY = createKey();

    private EphemeralRuntimeEncryption() {
    }

    private static SecretKey createKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A failure here becomes an IllegalStateException thrown during static initialization,
            // so the class fails on first use.
            generator.init(256, RANDOM);
            return generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to create runtime key", e);
        }
    }

    public static byte[] encrypt(byte[] plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER_AES_GCM);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain);
            // Layout example: 5 plain bytes give 5 + 16 tag bytes of cipher text, so the result is
            // 12 + 21 = 33 bytes.
            return ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to encrypt", e);
        }
    }

    public static byte[] decrypt(byte[] encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_AES_GCM);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
            // GCM checks the tag here; altered data or a different key causes a
            // GeneralSecurityException, which is rethrown as IllegalStateException.
            return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to decrypt", e);
        }
    }
}
