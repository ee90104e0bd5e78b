/*
 * Process-wide singleton that passes map messages unchanged to the net.dalnovan.iws.map logger at
 * info level, without the user prefix the application logger adds.
 */
package net.dalnovan.iws.application.application;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MapLogger implements IMapLogger {
    private static final MapLogger INSTANCE = new MapLogger();
    private org.apache.logging.log4j.Logger logger = LogManager.getLogger("net.dalnovan.iws.map");

    private MapLogger() {}

    public static IMapLogger getApplicationLogger() {
        return INSTANCE;
    }

    @Override
    public void log(String msg) {
        logger.info(msg);
    }
}
