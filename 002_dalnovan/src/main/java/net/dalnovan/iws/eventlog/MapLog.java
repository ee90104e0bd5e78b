/*
 * Contract for writing map log text, either plain or with arguments.
 */
package net.dalnovan.iws.eventlog;

public interface MapLog {
    void log(String text);
    void log(String text, Object... args);
}
