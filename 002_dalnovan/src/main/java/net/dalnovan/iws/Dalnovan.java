/*
 * Program entry: parses startup options, publishes the configured log directory as the logfile.dir
 * property, then hands the arguments and options to the UI.
 */
package net.dalnovan.iws;

import net.dalnovan.iws.core.AppConfig;
import net.dalnovan.iws.ui.MainApp;

public final class Dalnovan {

    private Dalnovan() {
    }

    public static void main(String[] args) {
        AppConfig appConfig = AppConfig.parseArgs(args);
        System.setProperty("logfile.dir", appConfig.getLogDir());
        MainApp.launchWith(args, appConfig);
    }

}
