/*
 * JNA mapping of the native displayMessage function, loaded by MacNotification.
 */
package net.dalnovan.system.notifications;

import com.sun.jna.Library;

interface SystemNotificationLibrary extends Library {

    void displayMessage(String title, String message);
}
