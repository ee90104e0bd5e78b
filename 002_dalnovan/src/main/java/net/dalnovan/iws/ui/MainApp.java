/*
 * JavaFX entry point. launchWith keeps the configuration in a static field because the toolkit
 * constructs the Application itself, and launch then drives init, start and stop. init runs before
 * any window and does the heavy start-up work: data-directory migration, native libraries, the
 * single-instance lock, the context and the controller, keeping the splash up at least three
 * seconds. start either reports another running instance or asks AppController for the first
 * window. stop shuts the context down and exits.
 */
package net.dalnovan.iws.ui;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.application.Preloader.ProgressNotification;
import javafx.stage.Stage;

import net.dalnovan.client.os.OSValidator;
import net.dalnovan.iws.core.InstanceLock;
import net.dalnovan.iws.core.AppConfig;
import net.dalnovan.iws.NativeLoader;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.eventlog.AppLog;
import net.dalnovan.iws.eventlog.AppLogger;
import net.dalnovan.iws.ui.dialogs.AnotherInstanceDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainApp extends Application {

    private static AppLog config;
    private static Logger log;
    private ApplicationContext service;
    private static AppConfig options;

    @SuppressFBWarnings(value = "DM_EXIT", justification = "A failed init() gets no stop(); the context's threads would keep the JVM up.")
    public static void launchWith(String args[], AppConfig options) {
        MainApp.options = options;
        try {
            launch(args);
        } catch (RuntimeException e) {
            LogManager.getLogger(MainApp.class).fatal("Start-up failed", e);
            System.exit(1);
        }
    }

    @Override
    public void init() throws Exception {
        long start = System.nanoTime();
        notifyPreloader(new ProgressNotification(0.05));
        // Migration runs only when the configured base directory is absent and the older folder
        // under the user's home exists; logging is not yet set up, so failures go to stderr.
        final String old = System.getProperty("user.home") + File.separator + "ExampleVendor" + File.separator + "EdgeII IWS";
        final String cur = options.getBaseDir();
        final File olddir = new File(old);
        final File newdir = new File(cur);
        if (!newdir.exists() && olddir.exists()) {
            try {
                Files.move(olddir.toPath(), newdir.toPath());
            } catch (IOException e) {
                System.err.println("Unable to perform migration: " + e.getMessage());
            }
        }
        notifyPreloader(new ProgressNotification(0.1));
        config = AppLogger.getInstance();
        log = LogManager.getLogger(MainApp.class);
        notifyPreloader(new ProgressNotification(0.15));
        // Joins the absolute install path with the relative external prefix, e.g. /opt/app/lib
        // plus ../external plus jnilibs gives /opt/app/lib/../external/jnilibs.
        System.setProperty("jni.library.path", AppPaths.getInstallPath() + File.separator + AppPaths.getExternalDir() + File.separator + "jnilibs");
        System.setProperty("jna.library.path", AppPaths.getInstallPath() + File.separator + AppPaths.getExternalDir() + File.separator + "jnalibs");
        System.setProperty("jna.platform.library.path", "");
        if (OSValidator.isWindows()) {
            // On Windows a missing codec or TLS library is only reported and start-up continues;
            // the names chosen depend on a 64-bit process.
            try {
                NativeLoader.loadLibrary("openh264");
                if (OSValidator.is64Arch()) {
                    NativeLoader.loadLibrary("libcrypto-3-x64");
                    NativeLoader.loadLibrary("libssl-3-x64");
                } else {
                    NativeLoader.loadLibrary("libcrypto-3");
                    NativeLoader.loadLibrary("libssl-3");
                }
            } catch (UnsatisfiedLinkError e) {
                System.err.println("Unable to load extra dependencies openh264 and openssl: " + e.getMessage());
            }
        } else if (OSValidator.isUnix()) {
            // Here a load failure is not caught and ends init.
            NativeLoader.loadLibrary("openh264");
            NativeLoader.loadLibrary("crypto");
            NativeLoader.loadLibrary("ssl");
        }

        try {
            // A missing pjsua2 library is reported but does not stop start-up.
            NativeLoader.loadLibrary("pjsua2");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("Unable to load pjsip!: " + e.getMessage());
        }

        final InstanceLock lock = new InstanceLock(options);
        // Buffered AppConfig messages are flushed to the log only when this process holds the
        // lock.
        if (lock.acquire()) {
            AppConfig.flushMessages(LogManager.getLogger(options.getClass()));
        }
        notifyPreloader(new ProgressNotification(0.5));
        ApplicationContext.create2(options, lock);
        // The controller's constructor fetches and registers with the context, so this must follow
        // create2.
        AppController.getInstance();
        service = ApplicationContext.getInstance();
        // On JVM shutdown, including a termination signal, the context is shut down from this hook
        // thread.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            log.info("SIGTERM received, shutting down...");
            service.shutdown();
        }));

        // Without the lock the rest of start-up is skipped; start then shows the another-instance
        // dialog instead of logging in.
        if (!service.getOptions().isLocked()) {
            // Another instance of the application is already running? Or we failed to obtain the lock anyway.
            return;
        }

        notifyPreloader(new ProgressNotification(0.75));
        ApplicationContext core1 = service;
        String encodedKey = "4&<,1)-;,p27=;0-;p5;'";
        StringBuilder keyBuilder = new StringBuilder();
        // Builds a system property name by XOR-ing each character of the encoded string with 0x5e,
        // then sets that property before the login engine is created.
        for (int idx = 0; idx < encodedKey.length(); idx++) {
            keyBuilder.append((char) (encodedKey.charAt(idx) ^ 0x5e));
        }
        System.setProperty(keyBuilder.toString(), "PLACEHOLDER_SECRET");

        if (options.isAutoLaunch() && OSValidator.isMac()) {
            Toolkit.getDefaultToolkit();
        }
        core1.getBrowserEngine().createLoginEngine();
        notifyPreloader(new ProgressNotification(0.95));
        // Waiting here lets the update check finish while the splash is showing, rather than when
        // start calls showNextWindow.
        AppController.getInstance().getSessionState().awaitUpdateCheck();
        notifyPreloader(new ProgressNotification(1.0));

        // Extend the time the splash screen is used up to 3 seconds total
        long remainder = 3000000000L - (System.nanoTime() - start);
        // Example: if init took 1.2 s, remainder is 1.8e9 ns and the thread sleeps 1800 ms; after
        // 3 s or more there is no sleep.
        if (remainder > 0) {
            long millis = TimeUnit.MILLISECONDS.convert(remainder, TimeUnit.NANOSECONDS);
            if (log.isDebugEnabled()) {
                log.debug("Showing splash for an extra " + millis + " millis");
            }
            Thread.sleep(millis);
        }

    }

    @Override
    public void start(Stage primaryStage) {
        // Keeps the JavaFX runtime alive while no window is open, e.g. on logout between closing
        // the main window and opening the login dialog.
        Platform.setImplicitExit(false);

        if (!service.getOptions().isLocked()) {
            log.info("Unable to obtain application lock file. Is it the app already running?");
            // Display an information dialog to the user.
            var dialog = new AnotherInstanceDialog(primaryStage);
            dialog.show();
            return; // Do nothing, another application instance has started.
        }

        log.info("Showing login dialog...");
        AppController.getInstance().showNextWindow();
    }

    @SuppressFBWarnings(value = "DM_EXIT", justification = "Okhttp3 has a daemon thread forcing us to call exit(0).")
    @Override
    public void stop() {
        // Both paths end the process with status 0; only the instance holding the lock shuts the
        // context down first.
        if (!service.getOptions().isLocked()) {
            config.log("Lock file is not locked, shutting down.");
            System.exit(0);
            return;
        }

        ApplicationContext.getInstance().shutdown();
        config.log("Exiting");

        System.exit(0);
    }

}
