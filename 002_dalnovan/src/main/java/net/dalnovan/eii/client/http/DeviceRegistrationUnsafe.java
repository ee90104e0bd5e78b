/*
 * JSON-serializable copy of a DeviceRegistration's settings, with the client id in plain text and
 * a version field that defaults to 1. DeviceRegistration.toUnsafe fills it, serializeData and
 * restoreData move it to and from JSON with Gson, and toSafe rebuilds a DeviceRegistration, whose
 * constructor encrypts the client id again.
 */
package net.dalnovan.eii.client.http;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceRegistrationUnsafe {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceRegistrationUnsafe.class);

    /**
     * When restored JSON has no version, Gson leaves this initializer's value of 1 in place,
     * because the class has a no-argument constructor.
     */
    @SerializedName("version")
    private int mVersion = 1;
    @SerializedName("baseUrl")
    private String mBaseUrl;
    @SerializedName("responseType")
    private String mResponseType;
    @SerializedName("scope")
    private String mScope;
    @SerializedName("redirectUrl")
    private String mRedirectUrl;
    @SerializedName("deviceId")
    private String mDeviceId;
    @SerializedName("codeVerifier")
    private String mCodeVerifier;
    @SerializedName("clientId")
    private String mClientId;

    /**
     * Passes the fields through the builder unchanged; a null client id makes the resulting
     * registration fall back to its default client id, and the version is not carried over.
     */
    public DeviceRegistration toSafe() {
        return new DeviceRegistration.Builder().setRedirectUrl(mRedirectUrl).
                setResponseType(mResponseType).setClientId(mClientId).setScope(mScope).
                setUrl(mBaseUrl).setCodeVerifier(mCodeVerifier).build();
    }

    public String serializeData() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Malformed JSON is logged as a warning and yields null rather than throwing, so callers must
     * handle a null result.
     */
    public static DeviceRegistrationUnsafe restoreData(String serializedData) {
        DeviceRegistrationUnsafe deviceRegistration = null;
        try {
            Gson gson = new Gson();
            deviceRegistration = gson.fromJson(serializedData, DeviceRegistrationUnsafe.class);
        } catch (JsonSyntaxException ex) {
            LOG.warn("Can't restore bad DeviceRegistration, but login will continue without it.", ex);
        }
        return deviceRegistration;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    public String getResponseType() {
        return mResponseType;
    }

    public void setResponseType(String mResponseType) {
        this.mResponseType = mResponseType;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String mClientId) {
        this.mClientId = mClientId;
    }

    /**
     * Always returns null; this class has no client secret field to serialize.
     */
    public String getClientSecret() {
        return null;
    }

    public String getScope() {
        return mScope;
    }

    public void setScope(String mScope) {
        this.mScope = mScope;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public void setRedirectUrl(String mRedirectUrl) {
        this.mRedirectUrl = mRedirectUrl;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getCodeVerifier() {
        return mCodeVerifier;
    }

    public void setCodeVerifier(String mCodeVerifier) {
        this.mCodeVerifier = mCodeVerifier;
    }
}
