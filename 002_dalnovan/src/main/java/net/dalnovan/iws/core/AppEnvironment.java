/*
 * Desktop implementation of the client library's Environment, backing its storage, identity,
 * encoding, JWT parsing, event and STOMP needs with the shared ApplicationContext and an EventBus.
 * Settings reads and writes go through the context's settings with the group name sanitised first.
 * The device identity is created once and then persisted there. Push notifications are reported as
 * unsupported.
 */
package net.dalnovan.iws.core;

import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.TimeBasedGenerator;

import java.util.Map;
import java.util.UUID;

import net.dalnovan.eii.client.Environment;
import net.dalnovan.eii.client.JwtException;
import net.dalnovan.eii.client.data.DeviceInfo;
import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.ws.IStompClient;
import net.dalnovan.eii.client.ws.StompListener;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.websocket.StompConnection;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;

// CHECKSTYLE:OFF
public class AppEnvironment implements Environment {

    private static final Logger logger = LogManager.getLogger(AppEnvironment.class);

    private final ApplicationContext storage;

    private final EventBus eventBus;

    public AppEnvironment(ApplicationContext storage, EventBus eventBus) {
        this.storage = storage;
        this.eventBus = eventBus;
    }

    // Replaces characters that are not allowed in file names
    private static String sanitizeKey(String key) {
        // Only the group is sanitised, not the key; for example the group 'a/b' is stored as
        // 'aÞb'.
        return key.replaceAll("[\\\\/:*?\"<>|]", "Þ");
    }

    @Override
    public void save(String group, String key, String value) {
        storage.getSettings().setStringFor(sanitizeKey(group), key, value);
    }

    @Override
    public String restore(String group, String key) {
        return storage.getSettings().getStringFor(sanitizeKey(group), key);
    }

    @Override
    public Geolocation getGeolocation() {
        return storage.getGeolocation();
    }

    @Override
    public DeviceInfo getDeviceInformation() {

        return new DeviceInfo("Generic", getUniqueDeviceIdentifier(), "Generic", "Generic", "JavaFX", "true",
                System.getProperty("os.name"), "Edge II JavaFX", storage.getVersion());
    }

    @Override
    public String getUniqueDeviceIdentifier() {

        // When the stored id is missing or empty, a time-based UUID prefixed with 'FX-' is
        // generated and written back, so later calls return the same value for as long as the
        // settings persist.
        String id = storage.getSettings().getString("deviceuuid", "deviceUuid");
        if (id == null || id.isEmpty()) {
            TimeBasedGenerator gen = Generators.timeBasedGenerator();
            UUID uuid = gen.generate();
            id = String.format("FX-%s", uuid);
            storage.getSettings().setString("deviceuuid", "deviceUuid", id);
        }

        return id;
    }

    @Override
    public String encode(byte[] src) {
        return Base64.encodeBase64String(src);
    }

    @Override
    public byte[] decode(byte[] src) {
        return Base64.decodeBase64(src);
    }

    /**
     * Both timeouts are in milliseconds: 10 * 1000 = 10 seconds for ordinary requests, and 30 * 60
     * * 1000 = 1,800,000, or 30 minutes, for file transfers.
     */
    @Override
    public long getTimeout() {
        return 10 * 1000L;
    }

    @Override
    public long getFileTransferTimeout() {
        return 30 * 60 * 1000L;
    }

    @Override
    public Map<String, Object> decodeJwt(String jwt) throws JwtException {
        // Returns the claims as a map and converts the library's InvalidJwtException into the
        // client's JwtException, keeping the original as the cause.
        final JwtConsumer consumer =
                new JwtConsumerBuilder()
                        .setSkipDefaultAudienceValidation()
                        .setSkipSignatureVerification()
                        .setEvaluationTime(NumericDate.fromMilliseconds(10000000000L))
                        .build();
        try {
            final JwtClaims claims = consumer.processToClaims(jwt);
            return claims.getClaimsMap();
        } catch (InvalidJwtException ex) {
            throw new JwtException("Failed to parse jwt.", ex);
        }
    }

    @Override
    public void postEvent(Object o) {
        // Delivers the object to the subscribers registered on the EventBus for its type.
        eventBus.post(o);
    }

    @Override
    public IStompClient createStompClient(ClientAuth auth, StompListener listener) {
        // Returns a new StompConnection on every call, bound to the given auth and listener.
        return new StompConnection(auth, listener);
    }

    @Override
    public boolean acceptingPushNotifications() {
        // Always declines push notifications, which is why the token below is null.
        return false;
    }

    @Override
    public String getPushNotificationToken() {
        return null;
    }

}
