/*
 * Forwards PJSIP log entries to a log4j logger named pjsip, choosing the log level from the
 * entry's numeric level.
 */
package net.dalnovan.iws.app;

import net.dalnovan.client.pjsipwrapper.config.LogListener;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.pjsip.pjsua2.LogEntry;

/**
 * Writes the PJSIP log entries to the application log, mapping PJSIP levels (1 error, 2 warning,
 * 3 info, higher debug) to log levels.
 */
final class PjsipLogListener implements LogListener {
    private static final Logger log = LogManager.getLogger("pjsip");

    @Override
    public void write(LogEntry logEntry) {
        final Level level;
        switch (logEntry.getLevel()) {
            // Level 0 is logged as ERROR too, and every level above 3 as DEBUG, so level 5 becomes
            // DEBUG.
            case 0:
            case 1:
                level = Level.ERROR;
                break;
            case 2:
                level = Level.WARN;
                break;
            case 3:
                level = Level.INFO;
                break;
            default:
                level = Level.DEBUG;
                break;
        }
        String msg = logEntry.getMsg();
        // A null message is logged as empty, and trimming drops trailing newlines.
        log.log(level, msg == null ? "" : msg.trim());
    }
}
