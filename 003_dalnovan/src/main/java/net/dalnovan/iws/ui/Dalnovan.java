/*
 * Parses arguments, sets the log directory property, disables JVM DNS caching, shares the
 * arguments with the splash preloader, then starts the application.
 */
package net.dalnovan.iws.ui;

import java.security.Security;

public class Dalnovan {

    /**
     * The application entry's main method
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        SystemArgs systemArgs = SystemArgs.parseSystemArguments(args);
        System.setProperty("logfile.dir", systemArgs.getLogDirectory());
        initTlsExceptions();
        SplashScreenPreloader.sSystemArgs = systemArgs;

        Application.start(args, systemArgs);
    }

    private static void initTlsExceptions() {
        // Zero TTL stops caching of failed and successful lookups, so each resolution queries DNS
        // again.
        Security.setProperty("networkaddress.cache.negative.ttl", "0");
        Security.setProperty("networkaddress.cache.ttl", "0");
    }
}
