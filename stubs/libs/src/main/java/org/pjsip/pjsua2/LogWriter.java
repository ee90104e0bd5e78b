/*
 * Stand-in for org.pjsip.pjsua2.LogWriter (PJSIP's SWIG Java binding, whose native library is not
 * served). Receives the library's log lines when set in LogConfig; 002 PjsipLogWriter extends it
 * and forwards each LogEntry. The base class drops the entries.
 */
package org.pjsip.pjsua2;

public class LogWriter {

    public void write(LogEntry entry) {
    }

    /**
     * Frees the native director object in the real binding; nothing to free here.
     */
    public synchronized void delete() {
    }
}
