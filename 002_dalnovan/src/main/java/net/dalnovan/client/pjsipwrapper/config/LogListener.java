/*
 * Callback interface taking one PJSUA2 LogEntry per write call.
 */
package net.dalnovan.client.pjsipwrapper.config;

import org.pjsip.pjsua2.LogEntry;

public interface LogListener {
    void write(LogEntry logEntry);
}
