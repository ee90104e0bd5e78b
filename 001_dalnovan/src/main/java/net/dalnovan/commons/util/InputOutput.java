/*
 * Contract for reading a whole stream as text and closing resources quietly.
 */
package net.dalnovan.commons.util;

import java.io.InputStream;

import net.dalnovan.commons.session.LoginException;

public interface InputOutput {
    void close(AutoCloseable close);
    String readResponse(InputStream io) throws LoginException;
}
