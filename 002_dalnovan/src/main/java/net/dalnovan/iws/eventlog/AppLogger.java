/*
 * Sends application messages through one shared Log4j logger and tags each with whichever user id
 * was last set on the shared instance.
 */
package net.dalnovan.iws.eventlog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton writing to the "net.dalnovan.iws.app" logger, prefixing every line with the user id.
 */
public final class AppLogger implements AppLog {

    private static final AppLogger INSTANCE = new AppLogger();
    private Logger logger = LogManager.getLogger("net.dalnovan.iws.app");
    private String userId;

    private AppLogger() { }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public final void log(String message) {
        // The message is built only when info level is enabled; an unset user id prints as null.
        if (this.logger.isInfoEnabled())
            this.logger.info("userid:" + this.userId + " " + message);
    }
}
