/*
 * Contract for writing one application log message as a string.
 */
package net.dalnovan.iws.eventlog;

public interface AppLog {
    void log(String message);
}
