/*
 * Immutable message, severity and optional exception held by PendingLog until flushTo passes them
 * to a Logger; the exception is null when none was recorded.
 */
package net.dalnovan.iws.core;

final class PendingLogEntry {

    private final String message;

    private final LogLevel level;

    private final Exception exception;

    PendingLogEntry(String message, Exception exception, LogLevel level) {
        this.message = message;
        this.level = level;
        this.exception = exception;
    }

    public final String getMessage() {
        return message;
    }

    public final LogLevel getLevel() {
        return level;
    }

    public final Exception getException() {
        return exception;
    }
}
