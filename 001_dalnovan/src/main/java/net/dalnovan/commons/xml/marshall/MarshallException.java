/*
 * Reports a message that could not be serialized, as a ServiceException carrying either a text
 * message or the underlying cause.
 */
package net.dalnovan.commons.xml.marshall;

import net.dalnovan.commons.service.ServiceException;

/**
 * Thrown when a message can not be serialized for the EPSW socket.
 */
public class MarshallException extends ServiceException {

    public MarshallException(final String msg) {
        super(msg);
    }

    public MarshallException(final Throwable cause) {
        super(cause);
    }
}
