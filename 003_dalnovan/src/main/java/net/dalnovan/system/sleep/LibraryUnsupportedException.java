/*
 * Checked exception raised when sleep control is unavailable on this platform.
 */
package net.dalnovan.system.sleep;

public class LibraryUnsupportedException extends Exception {
    public LibraryUnsupportedException(String message) {
        super(message);
    }
}
