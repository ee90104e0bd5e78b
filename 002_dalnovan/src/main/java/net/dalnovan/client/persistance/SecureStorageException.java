/*
 * Unchecked wrapper for encryption and decryption failures, so manager methods need not declare
 * checked crypto exceptions.
 */
package net.dalnovan.client.persistance;

/**
 * SecureStorageException.java
 *
 * The catch type if something goes haywire in the AES crypto library.
 */
public class SecureStorageException extends RuntimeException {

    public SecureStorageException(String message, Exception e) {
        super(message, e);
    }

}
