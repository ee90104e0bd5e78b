/*
 * Starts the client: arguments become a SystemArgs that supplies the log directory property, the
 * splash preloader and Application.start, after JVM network security properties are adjusted.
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
        // The preloader's own start method reads this static field, so it is set before
        // Application.start.
        SplashScreenPreloader.sSystemArgs = systemArgs;

        Application.start(args, systemArgs);
    }

    private static void initTlsExceptions() {
        // A TTL of 0 stops caching of both failed and successful DNS lookups.
        Security.setProperty("networkaddress.cache.negative.ttl", "0");
        Security.setProperty("networkaddress.cache.ttl", "0");
        // Re-enable 3DES, TLSv1 and TLSv1.1 support
        String ciphers = Security.getProperty("jdk.tls.disabledAlgorithms")
                .replace("3DES_EDE_CBC, ", "")
                .replace("3DES_EDE_CBC", "")
                .replace("TLSv1", "")
                .replace("TLSv1, ", "")
                .replace("TLSv1.1", "")
                .replace("TLSv1.1, ", "")
                ;
        Security.setProperty("jdk.tls.disabledAlgorithms", ciphers);
    }
}
