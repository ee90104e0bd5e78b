/*
 * Checked exception raised when no notification implementation exists for this platform.
 */
package net.dalnovan.system.notifications;

public class NotificationsUnsupportedException extends Exception {

    public NotificationsUnsupportedException(String message) {
        super(message);
    }
}
