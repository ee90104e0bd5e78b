/*
 * Unchecked exception carrying a message and, optionally, a cause.
 */
package net.dalnovan.commons.session;

public class ServiceRuntimeException extends RuntimeException {

    public ServiceRuntimeException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public ServiceRuntimeException(String message) {
        super(message);
    }
}
