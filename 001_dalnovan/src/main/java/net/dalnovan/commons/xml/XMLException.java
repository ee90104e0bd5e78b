/*
 * A checked exception for XML parsing failures; both constructors pass a message and an optional
 * cause to Exception.
 */
package net.dalnovan.commons.xml;

/**
 * Thrown when a message payload can not be parsed as XML.
 */
public class XMLException extends Exception {

    public XMLException(final String msg) {
        super(msg);
    }

    public XMLException(final String msg, final Throwable cause) {
        super(msg, cause);
    }
}
