package net.dalnovan.system.notifications;

/**
 * A system tray notification.
 */
public interface SystemNotification {

    /**
     * Displays a system tray message.
     *
     * @param title the message title
     * @param message the message
     */
    void displayMessage(String title, String message);
}
