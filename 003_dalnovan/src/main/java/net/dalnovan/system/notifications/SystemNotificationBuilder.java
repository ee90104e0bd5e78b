package net.dalnovan.system.notifications;

import java.awt.TrayIcon;

/**
 * Constructs {@link SystemNotification} instances based on the current platform.
 */
public final class SystemNotificationBuilder {

    /**
     * Read once at class load and lower-cased, so the checks below ignore case.
     */
    private static final String OS = System.getProperty("os.name")
            .toLowerCase();

    private SystemNotificationBuilder() {
    }

    /**
     * Creates a {@link SystemNotification} instance for the current platform.
     *
     * @param trayIcon The {@link java.awt.TrayIcon} to use for showing notifications.
     */
    public static synchronized SystemNotification createInstance(TrayIcon trayIcon)
            throws NotificationsUnsupportedException {
        // Windows is tested first, so any name containing "win" gets the tray-icon path.
        if (OS.contains("win")) {
            return new WindowsNotification(trayIcon);
        } else if (OS.contains("mac")) {
            // The tray icon is ignored here.
            return new MacNotification();
        } else {
            throw new NotificationsUnsupportedException(
                    "Notifications are unsupported on platform " + OS);
        }
    }
}
