/*
 * Callback that NotificationsManagerImpl calls for each accepted push notification.
 */
package net.dalnovan.eii.client;

import net.dalnovan.eii.client.data.PushNotification;

public interface NotificationsListener {
    void onNotification(PushNotification pn);
}
