/*
 * Checked, so callers that read tokens must handle it; it passes a message and an optional cause
 * to Exception.
 */
package net.dalnovan.eii.client;

/**
 * Thrown when a JWT (the OAuth id token) cannot be parsed or one of its claims does not have the
 * expected type.
 */
public class JwtException extends Exception {

    private static final long serialVersionUID = 1L;

    public JwtException(String message) {
        super(message);
    }

    public JwtException(String message, Throwable cause) {
        super(message, cause);
    }
}
