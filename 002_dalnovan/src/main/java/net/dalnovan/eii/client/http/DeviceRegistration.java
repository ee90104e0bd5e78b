/*
 * Holds the OAuth client settings of one device registration: base URL, response type, scope,
 * redirect URL, PKCE code verifier and client id. Builder collects the values, and the constructor
 * keeps the client id only in runtime-encrypted form, decrypting it on each getClientId.
 * getLoginWebPageUrl assembles the authorize URL with an S256 code challenge derived from the code
 * verifier, and toUnsafe copies every setting into the Gson-serializable DeviceRegistrationUnsafe.
 */
package net.dalnovan.eii.client.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Objects;

import net.dalnovan.eii.client.EphemeralRuntimeEncryption;
import net.dalnovan.eii.client.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeviceRegistration {
    /**
     * Returned by getClientId when no client id was given to the builder.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final Logger LOG = LoggerFactory.getLogger(DeviceRegistration.class);
    private static final String UTF_8 = "UTF-8";
    private final String mBaseUrl;
    private final String mResponseType;
    private final String mScope;
    private final String mRedirectUrl;
    private final String mCodeVerifier;
    private final byte[] mClientId;
    /**
     * toString prints null here until getFqdn has been called once.
     */
    private String mFqdn; // derived, created lazily

    private DeviceRegistration(Builder builder) {
        this.mBaseUrl = builder.mUrl;
        this.mResponseType = builder.mResponseType;
        this.mScope = builder.mScope;
        this.mRedirectUrl = builder.mRedirectUrl;
        this.mCodeVerifier = builder.mCodeVerifier;
        // Keep the client id only in runtime-encrypted form.
        if (builder.mClientId != null)
            this.mClientId = EphemeralRuntimeEncryption.encrypt(builder.mClientId.getBytes(StandardCharsets.UTF_8));
        else
            this.mClientId = null;
    }

    /**
     * The client id is decrypted into plain text here. When none was set, null is passed rather
     * than the default, so a restored copy also falls back to CLIENT_ID.
     */
    public DeviceRegistrationUnsafe toUnsafe() {
        DeviceRegistrationUnsafe unsafe = new DeviceRegistrationUnsafe();
        unsafe.setRedirectUrl(mRedirectUrl);
        unsafe.setScope(mScope);
        unsafe.setBaseUrl(mBaseUrl);
        unsafe.setResponseType(mResponseType);
        unsafe.setCodeVerifier(mCodeVerifier);
        unsafe.setClientId(mClientId == null ? null : getClientId());
        return unsafe;
    }

    /**
     * Computed from the base URL on the first call and reused afterwards; because the base URL is
     * final, the cached value cannot go stale.
     */
    public String getFqdn() {
        if (mFqdn == null)
            mFqdn = Utils.stripScheme(mBaseUrl);
        return mFqdn;

    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Decrypts the stored bytes on every call rather than caching the plain text.
     */
    public String getClientId() {
        if (mClientId == null)
            return CLIENT_ID;
        return new String(EphemeralRuntimeEncryption.decrypt(mClientId), StandardCharsets.UTF_8);
    }

    /**
     * Always returns null; no secret is stored.
     */
    @Deprecated
    public String getClientSecret() {
        return null;
    }

    public String getResponseType() {
        return mResponseType;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public String getScope() {
        return mScope;
    }

    /**
     * Builds a PKCE S256 request: the SHA-256 of the code verifier's UTF-8 bytes,
     * base64url-encoded without padding, becomes code_challenge, and each other value is
     * URL-encoded as UTF-8. The query is appended to the base URL plus /mut/oauth2/authorize. The
     * code verifier, response type, scope, redirect URL and state must be non-null. An exception
     * for a missing encoding or digest is logged and gives null.
     */
    public String getLoginWebPageUrl(String state) {
        String returnUrl = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] encodedhash = digest.digest(mCodeVerifier.getBytes(StandardCharsets.UTF_8));
            String stringBuilder = "?response_type=" +
                    URLEncoder.encode(getResponseType(), UTF_8) +
                    "&client_id=" +
                    URLEncoder.encode(getClientId(), UTF_8) + "&scope=" +
                    URLEncoder.encode(getScope(), UTF_8) + "&redirect_uri=" +
                    URLEncoder.encode(getRedirectUrl(), UTF_8) + "&state=" +
                    URLEncoder.encode(state, UTF_8) + "&code_challenge=" +
                    base64URLEncode(encodedhash) +
                    "&code_challenge_method=" +
                    URLEncoder.encode("S256", UTF_8);
            returnUrl = getBaseUrl() + "/mut/oauth2/authorize" + stringBuilder;
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            LOG.error("Unable to form login web page url!", e);
        }
        return returnUrl;
    }

    public String getCodeVerifier() {
        return mCodeVerifier;
    }

    /**
     * Yields the URL-safe alphabet with trailing '=' padding removed; a 32-byte SHA-256 digest
     * encodes to 44 characters ending in one '=', leaving 43.
     */
    private static String base64URLEncode(byte[] words) {
        return Base64.getUrlEncoder().encodeToString(words).replaceAll("/", "_").
                replaceAll("\\+", "-").replaceAll("=", "");
    }

    /**
     * Identity rests on the code verifier alone, so registrations with equal verifiers but
     * different URLs or client ids compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceRegistration that = (DeviceRegistration) o;
        return Objects.equals(mCodeVerifier, that.mCodeVerifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCodeVerifier);
    }

    /**
     * Client id, secret and device id are printed as omitted rather than with their values.
     */
    @Override
    public String toString() {
        return "DeviceRegistration{" +
                ", mBaseUrl='" + mBaseUrl + '\'' +
                ", mResponseType='" + mResponseType + '\'' +
                ", mClientId='omitted" +
                '\'' +
                ", mClientSecret='omitted" +
                '\'' +
                ", mScope='" + mScope + '\'' +
                ", mRedirectUrl='" + mRedirectUrl + '\'' +
                ", mDeviceId='omitted" + '\'' +
                ", mFqdn='" + mFqdn + '\'' +
                '}';
    }

    public static class Builder {
        private String mUrl;
        private String mResponseType;
        private String mScope;
        private String mRedirectUrl;
        private String mCodeVerifier;
        private String mClientId;

        public DeviceRegistration build() {
            return new DeviceRegistration(this);
        }

        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder setResponseType(String responseType) {
            this.mResponseType = responseType;
            return this;
        }

        public Builder setScope(String scope) {
            this.mScope = scope;
            return this;
        }

        public Builder setRedirectUrl(String redirectUrl) {
            this.mRedirectUrl = redirectUrl;
            return this;
        }

        public Builder setClientId(String mClientId) {
            this.mClientId = mClientId;
            return this;
        }

        public Builder setCodeVerifier(String codeVerifier) {
            this.mCodeVerifier = codeVerifier;
            return this;
        }
    }
}
