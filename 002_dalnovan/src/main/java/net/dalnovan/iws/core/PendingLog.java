/*
 * Buffers log messages produced before a Logger is available and replays them later in the order
 * they were added.
 */
package net.dalnovan.iws.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

final class PendingLog {

    private final List<PendingLogEntry> entries = new ArrayList<> ();

    /**
     * This form records no exception, so the entry's exception is null.
     */
    public final void add(String message, LogLevel level) {
        entries.add (new PendingLogEntry (message, null, level));
    }

    public final void add(String message, Exception exception, LogLevel level) {
        entries.add (new PendingLogEntry (message, exception, level));
    }

    public final void clear() {
        entries.clear ();
    }

    /**
     * Each entry goes to the Logger method that matches its level. The list is not cleared here,
     * so callers must clear it or the entries will be replayed.
     */
    public final void flushTo(Logger logger) {
        for ( PendingLogEntry entry : entries ) {
            if ( LogLevel.ERROR.equals (entry.getLevel ()) ) {
                logger.error (entry.getMessage (), entry.getException ());
            } else if ( LogLevel.INFO.equals (entry.getLevel ()) ) {
                logger.info (entry.getMessage (), entry.getException ());
            } else if ( LogLevel.DEBUG.equals (entry.getLevel ()) ) {
                logger.debug (entry.getMessage (), entry.getException ());
            } else if ( LogLevel.WARN.equals (entry.getLevel ()) ) {
                logger.warn (entry.getMessage (), entry.getException ());
            }
        }
    }

}
