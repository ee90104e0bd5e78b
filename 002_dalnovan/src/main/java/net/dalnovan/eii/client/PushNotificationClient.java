/*
 * Declares registration of a push token string.
 */
package net.dalnovan.eii.client;

public interface PushNotificationClient {
    void register(String token);
}
