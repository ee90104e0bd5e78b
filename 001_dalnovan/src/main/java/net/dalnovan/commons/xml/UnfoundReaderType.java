/*
 * Checked exception that carries only a message text.
 */
package net.dalnovan.commons.xml;

public class UnfoundReaderType extends Exception {
    public UnfoundReaderType(String message) {
        super(message);
    }
}
