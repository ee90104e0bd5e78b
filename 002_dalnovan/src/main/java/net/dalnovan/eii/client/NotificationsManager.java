/*
 * Receives push notifications and passes them to listeners; activate and deactivate control queued
 * delivery.
 */
package net.dalnovan.eii.client;

import net.dalnovan.eii.client.data.PushNotification;

public interface NotificationsManager {
    void processPush(PushNotification pn);
    void addNotificationsListener(NotificationsListener listener);

    void activate();
    void deactivate();
}
