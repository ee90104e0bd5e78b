/*
 * Process-wide singleton that writes info-level lines to the net.dalnovan.iws.app logger, each
 * prefixed with the user id last set, so every caller shares one user.
 */
package net.dalnovan.iws.application.application;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppLogger implements IAppLogger {
    private static final AppLogger INSTANCE = new AppLogger();
    private org.apache.logging.log4j.Logger logger = LogManager.getLogger("net.dalnovan.iws.app");

    private String user;

    private AppLogger() {}

    public static IAppLogger getApplicationLogger() {
        return INSTANCE;
    }

    @Override
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public void log(String msg) {
        // A user that was never set prints as userid:null, since string concatenation renders null
        // that way.
        logger.info("userid:"+ user +" "+msg);
    }
}
