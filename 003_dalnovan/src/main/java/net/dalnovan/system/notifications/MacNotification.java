/*
 * Shows notifications through a native library that JNA loads once when the class initializes; if
 * that load fails, messages are silently dropped.
 */
package net.dalnovan.system.notifications;

import com.sun.jna.Native;

class MacNotification implements SystemNotification {

    private static SystemNotificationLibrary LIBRARY;

    static {
        try {
            LIBRARY = Native.loadLibrary("system-notifications",
                    SystemNotificationLibrary.class);
        } catch (Exception | LinkageError ignored) { /* Library not available */ }
    }

    @Override
    public void displayMessage(String title, String message) {
        // Null here means the native load failed.
        if (LIBRARY != null) {
            LIBRARY.displayMessage(title, message);
        }
    }
}
