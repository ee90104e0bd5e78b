/*
 * Plain Gson-serializable form of a session's token and device registration, with a version field
 * that defaults to 1. serializeData and restoreData move it to and from JSON, and toSafe turns it
 * back into a ClientAuth for a given environment and decodes the token.
 */
package net.dalnovan.eii.client.http;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import net.dalnovan.eii.client.Environment;
import net.dalnovan.eii.client.JwtException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientAuthUnsafe {
    private static final Logger LOG = LoggerFactory.getLogger(ClientAuthUnsafe.class);

    @SerializedName("version")
    private int mVersion = 1;
    @SerializedName("token")
    private TokenUnsafe mToken;
    @SerializedName("deviceRegistration")
    private DeviceRegistrationUnsafe mDeviceRegistration;

    /**
     * Requires both the token and the registration to be present. Any JwtException from the decode
     * propagates to the caller.
     */
    public ClientAuth toSafe(Environment environment) throws JwtException {
        ClientAuth auth = new ClientAuth(mToken.toSafe(), mDeviceRegistration.toSafe(), environment);
        auth.setEnvironment(environment);
        Token token = auth.getToken();
        if (token != null)
            token.decode(environment);
        return auth;
    }

    /**
     * Malformed JSON is logged as a warning and yields null rather than an exception, so callers
     * must check for null before calling toSafe.
     */
    public static ClientAuthUnsafe restoreData(String serializedData) {
        ClientAuthUnsafe auth = null;
        try {
            Gson gson = new Gson();
            auth = gson.fromJson(serializedData, ClientAuthUnsafe.class);
        } catch (JsonSyntaxException ex) {
            LOG.warn("Can't restore bad ClientAuth, but login will continue without it.", ex);
        }
        return auth;
    }

    public String serializeData() {
        return new Gson().toJson(this);
    }

    public int getVersion() {
        return mVersion;
    }

    public TokenUnsafe getToken() {
        return mToken;
    }

    public void setToken(TokenUnsafe mToken) {
        this.mToken = mToken;
    }

    public DeviceRegistrationUnsafe getDeviceRegistration() {
        return mDeviceRegistration;
    }

    public void setDeviceRegistration(DeviceRegistrationUnsafe mDeviceRegistration) {
        this.mDeviceRegistration = mDeviceRegistration;
    }
}
