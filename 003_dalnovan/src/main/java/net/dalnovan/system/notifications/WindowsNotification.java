/*
 * Shows notifications as info messages on an AWT tray icon, posting each call to the Swing event
 * dispatch thread.
 */
package net.dalnovan.system.notifications;

import java.awt.TrayIcon;

import javax.swing.SwingUtilities;

class WindowsNotification implements SystemNotification {

    private final TrayIcon mTrayIcon;

    /**
     * A null icon fails only later, on the event thread.
     */
    WindowsNotification(TrayIcon trayIcon) {
        mTrayIcon = trayIcon;
    }

    @Override
    public void displayMessage(String title, String message) {
        // Show the message on the event dispatch thread
        SwingUtilities.invokeLater(() ->
            mTrayIcon.displayMessage(title, message, TrayIcon.MessageType.INFO));
    }
}
