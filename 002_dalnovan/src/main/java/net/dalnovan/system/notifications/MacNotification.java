/*
 * Sends notifications through a native library loaded with JNA once, when the class loads; each
 * displayMessage call forwards to it, and if loading fails every call does nothing.
 */
package net.dalnovan.system.notifications;

import com.sun.jna.Native;

import java.io.File;

class MacNotification implements SystemNotification {

    /**
     * Null whenever loading failed, including a missing resource.
     */
    private static SystemNotificationLibrary LIBRARY;

    static {
        try {
            // Extracts the bundled "system-notifications" resource to a file so JNA can load it by
            // path.
            File libraryFile = Native.extractFromResourcePath(
                    "system-notifications", SystemNotificationLibrary.class.getClassLoader());
            if (libraryFile == null || !libraryFile.exists()) {
                throw new IllegalStateException("Could not find system-sleep library");
            }
            LIBRARY = Native.load(libraryFile.getAbsolutePath(), SystemNotificationLibrary.class);
            // A failed delete only warns; the library is already loaded.
            if (!libraryFile.delete()) {
                System.err.println("[WARN] unable to delete temporary file");
            }
        } catch (Exception ex) {
            // Library unavailable; LIBRARY stays null and notifications are skipped
        }
    }

    @Override
    public void displayMessage(String header, String message) {
        if (LIBRARY != null) {
            LIBRARY.displayMessage(header, message);
        }
    }
}
