package net.dalnovan.eii.client;

import java.util.Map;

import net.dalnovan.eii.client.data.DeviceInfo;
import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.ws.IStompClient;
import net.dalnovan.eii.client.ws.StompListener;

/**
 * The important thing to realize is that once created, authentication cannot be managed at this layer.
 * Therefore, we try to operate as if everything has been authorized.
 */
public interface Environment {

    /**
     * Keys are scoped by fqdn so several endpoints keep separate saved state.
     */
    void save(String key, String value, String fqdn);

    String restore(String key, String fqdn);

    Geolocation getGeolocation();

    DeviceInfo getDeviceInformation();

    String getUniqueDeviceIdentifier();

    /**
     * Decides whether an inactive session is AVAILABLE rather than LOGGED_OFF.
     */
    boolean acceptingPushNotifications();

    String getPushNotificationToken();

    String encode(byte[] data);

    byte[] decode(byte[] data);

    long getTimeout();

    long getFileTransferTimeout();

    Map<String, Object> decodeJwt(String jwt) throws JwtException;

    /**
     * Receives session events such as logout, invalidation, status and websocket changes.
     */
    void postEvent(Object obj);

    IStompClient createStompClient(ClientAuth clientAuth, StompListener stompListener);
}
