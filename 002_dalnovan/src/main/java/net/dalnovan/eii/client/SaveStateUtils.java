/*
 * Saves and restores a client's device registration and authentication through the Environment's
 * save and restore calls, keyed by the host string after Utils.stripScheme. Both objects are
 * turned into their Unsafe forms and serialized with Gson. Auth also stores its entry response as
 * a separate record, keyed by the world UUID in its token. Loading reverses this: the auth record
 * is rebuilt first, then the token's world UUID picks the entry response to attach. A token with
 * no world UUID gives null, and so does a JwtException, which also overwrites the saved auth with
 * null.
 */
package net.dalnovan.eii.client;

import com.google.gson.Gson;

import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.ClientAuthUnsafe;
import net.dalnovan.eii.client.http.DeviceRegistration;
import net.dalnovan.eii.client.http.DeviceRegistrationUnsafe;
import net.dalnovan.eii.client.http.rest.data.EntryResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SaveStateUtils {

    private static final Logger LOG = LoggerFactory.getLogger(SaveStateUtils.class);

    /**
     * These two record names are fixed; entry responses have no fixed name and use the world UUID
     * instead.
     */
    private static final String CLIENT_AUTH = "client_auth";
    private static final String DEVICE_REGISTRATION = "device_registration";

    public static void saveDeviceRegistration(Environment environment, DeviceRegistration deviceRegistration, String hostAndPort) {
        String jsonDeviceRegistration = null;
        if (deviceRegistration != null) {
            jsonDeviceRegistration = new Gson().toJson(deviceRegistration.toUnsafe());
        }
        // When deviceRegistration is null, null is what gets passed to environment.save for this
        // host.
        environment.save(Utils.stripScheme(hostAndPort), DEVICE_REGISTRATION, jsonDeviceRegistration);
    }

    public static DeviceRegistration loadDeviceRegistration(Environment environment, String hostAndPort) {
        String jsonDeviceRegistration = environment.restore(Utils.stripScheme(hostAndPort), DEVICE_REGISTRATION);
        DeviceRegistrationUnsafe unsafe = DeviceRegistrationUnsafe.restoreData(jsonDeviceRegistration);
        return unsafe == null ? null : unsafe.toSafe();
    }

    public static void saveClientAuth(Environment environment, ClientAuth clientAuth, String hostAndPort) {
        String clientAuthJson = null;
        if (clientAuth != null) {
            clientAuthJson = new Gson().toJson(clientAuth.toUnsafe());
            EntryResponse entryResponse = clientAuth.getEntryResponse();
            if (entryResponse != null) {
                // The world UUID is read from the token with no null check, so an auth that
                // carries an entry response must also carry a decodable token.
                String worldUuid = clientAuth.getToken().getIdTokenDecoded().getWorldUuid();
                environment.save(Utils.stripScheme(hostAndPort), worldUuid, new Gson().toJson(entryResponse));
            }
        }
        // Written last, and also when clientAuth is null, in which case null is passed for this
        // host.
        environment.save(Utils.stripScheme(hostAndPort), CLIENT_AUTH, clientAuthJson);
    }

    public static ClientAuth loadClientAuth(Environment environment, String hostAndPort) {
        final String clientAuthJson = environment.restore(Utils.stripScheme(hostAndPort), CLIENT_AUTH);
        ClientAuth clientAuth = null;
        try {
            ClientAuthUnsafe unsafe = ClientAuthUnsafe.restoreData(clientAuthJson);
            if (unsafe != null) {
                clientAuth = unsafe.toSafe(environment);
            }
            // An auth restored with no token is returned as is, with no entry response attached.
            if (clientAuth != null && clientAuth.getToken() != null) {
                final String worldUuid = clientAuth.getToken().getIdTokenDecoded().getWorldUuid();
                if (worldUuid != null) {
                    String entryResponseJson = environment.restore(Utils.stripScheme(hostAndPort), worldUuid);
                    // Gson returns null for a null input string, so a missing record leaves the
                    // entry response null.
                    final EntryResponse entryResponse = new Gson().fromJson(entryResponseJson, EntryResponse.class);
                    clientAuth.setEntryResponse(entryResponse);
                } else {
                    LOG.warn("Invalid token! u_world_uuid is null");
                    clientAuth = null;
                }
            }
        } catch (JwtException e) {
            LOG.warn("Unable to decode saved token. Deleting it...", e);
            // Saving null under client_auth discards the token that could not be decoded.
            environment.save(Utils.stripScheme(hostAndPort), CLIENT_AUTH, null);
            clientAuth = null;
        }
        return clientAuth;
    }

    /**
     * No instances; every member is static.
     */
    private SaveStateUtils() {
    }

}
