/*
 * Passes map log text to one shared Log4j logger at info level; the argument form gives text and
 * arguments to Log4j, which fills the placeholders.
 */
package net.dalnovan.iws.eventlog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton writing to the "net.dalnovan.iws.map" logger at info level.
 */
public final class MapLogger implements MapLog {

    private static final MapLogger INSTANCE = new MapLogger();
    private Logger logger = LogManager.getLogger("net.dalnovan.iws.map");

    private MapLogger() { }

    public static MapLogger getInstance() {
        return INSTANCE;
    }

    @Override
    public final void log(String text) {
        this.logger.info(text);
    }

    @Override
    public final void log(String text, Object... args) {
        this.logger.info(text, args);
    }
}
