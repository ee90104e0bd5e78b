/*
 * Holds an authenticated session: an access token and the device registration that obtained it,
 * plus the environment and later-set session data such as the entry response and presence
 * contexts. Builder checks the three required parts and decodes the token against the environment
 * before constructing. toUnsafe and ClientAuthUnsafe.toSafe convert to and from a
 * Gson-serializable form that keeps only the token and registration. invalidate and setUnpublished
 * mark the token invalid, and isValid checks the token's own invalid state.
 */
package net.dalnovan.eii.client.http;

import java.util.Objects;

import net.dalnovan.eii.client.Environment;
import net.dalnovan.eii.client.JwtException;
import net.dalnovan.eii.client.http.rest.data.EntryResponse;
import net.dalnovan.eii.client.http.rest.data.PresenceGetContextResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientAuth {
    private static final Logger LOG = LoggerFactory.getLogger(ClientAuth.class);
    private final Token mToken;
    private final DeviceRegistration mDeviceRegistration;
    private EntryResponse mEntryResponse;
    /**
     * Marked transient, so Java serialization and Gson's default settings skip it; toUnsafe does
     * not carry it either, and toSafe takes it as an argument.
     */
    private transient Environment mEnvironment;
    /**
     * Once set by setUnpublished, this class never clears it.
     */
    private boolean mUnpublished;
    private PresenceGetContextResponse mPresenceGetContextResponse;

    /**
     * Package-private; other code goes through Builder, which also decodes the token, or through
     * ClientAuthUnsafe.toSafe.
     */
    ClientAuth(Token token, DeviceRegistration deviceRegistration, Environment environment) {
        this.mToken = token;
        this.mDeviceRegistration = deviceRegistration;
        this.mEnvironment = environment;
    }

    /**
     * Only the token and device registration are copied; the entry response, environment,
     * unpublished flag and presence contexts are dropped and must be set again after restoring.
     */
    public ClientAuthUnsafe toUnsafe() {
        ClientAuthUnsafe unsafe = new ClientAuthUnsafe();
        unsafe.setToken(mToken.toUnsafe());
        unsafe.setDeviceRegistration(mDeviceRegistration.toUnsafe());
        return unsafe;
    }

    public Token getToken() {
        return mToken;
    }

    public DeviceRegistration getDeviceRegistration() {
        return mDeviceRegistration;
    }

    /**
     * Prefixes the token's access token with the Bearer scheme for an HTTP Authorization header;
     * requires a non-null token.
     */
    public String getAuthorizationHeader() {
        return "Bearer " + mToken.getAccessToken();
    }

    /**
     * Delegates to the token; with a null token there is nothing to do.
     */
    public void invalidate() {
        if (mToken != null) {
            mToken.invalidate();
        }
    }

    /**
     * Besides setting the flag, this invalidates the token, so an unpublished session is also one
     * whose token has been invalidated.
     */
    public void setUnpublished() {
        mUnpublished = true;
        invalidate();
    }

    /**
     * False for a null token as well as for one the token reports as invalid.
     */
    public boolean isValid() {
        return mToken != null && !mToken.isInvalid();
    }

    public boolean isUnpublished() {
        return mUnpublished;
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    public void setEnvironment(Environment environment) {
        this.mEnvironment = environment;
    }

    /**
     * Null until setEntryResponse has supplied a response.
     */
    public String getDeviceUuid() {
        String value = null;
        if (mEntryResponse != null) {
            value = mEntryResponse.getDeviceUuid();
        }
        return value;
    }

    public EntryResponse getEntryResponse() {
        return mEntryResponse;
    }

    public void setEntryResponse(EntryResponse entryResponse) {
        this.mEntryResponse = entryResponse;
    }

    /**
     * Equality and hash use only the token and device registration, so instances that differ in
     * entry response, environment, unpublished flag or presence contexts compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClientAuth that = (ClientAuth) o;
        return Objects.equals(mToken, that.mToken) && Objects.equals(mDeviceRegistration, that.mDeviceRegistration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mToken, mDeviceRegistration);
    }

    @Override
    public String toString() {
        return "ClientAuth{" +
                ", mToken=" + mToken +
                ", mDeviceRegistration=" + mDeviceRegistration +
                ", mEntryResponse=" + mEntryResponse +
                ", mEnvironment=" + mEnvironment +
                ", mUnpublished=" + mUnpublished +
                ", mPresenceGetContextResponse=" + mPresenceGetContextResponse +
                '}';
    }

    /**
     * Stores the response itself, not a copy, and filters its list in place, so the caller's list
     * changes too and must support removal; a null response or null list is stored as is.
     */
    public void setPresenceContexts(PresenceGetContextResponse res) {
        mPresenceGetContextResponse = res;
        if (mPresenceGetContextResponse != null && mPresenceGetContextResponse.getPresenceContexts() != null) {
            // Drop contexts that are null or have no uuid.
            mPresenceGetContextResponse.getPresenceContexts().removeIf(c -> c == null || c.getUuid() == null);
        }
    }

    public PresenceGetContextResponse getPresenceGetContextResponse() {
        return mPresenceGetContextResponse;
    }

    public static class Builder {
        private Token mToken;
        private Environment mEnvironment;
        private DeviceRegistration mDeviceRegistration;

        public Builder setToken(Token token) {
            this.mToken = token;
            return this;
        }

        public Builder setDeviceRegistration(DeviceRegistration deviceRegistration) {
            this.mDeviceRegistration = deviceRegistration;
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.mEnvironment = environment;
            return this;
        }

        /**
         * Checks run in the order token, device registration, environment; the first missing one
         * logs a warning and throws IllegalArgumentException. Only then is the token decoded
         * against the environment, which may throw JwtException, so a failed decode yields no
         * ClientAuth.
         */
        public ClientAuth build() throws JwtException {
            if (mToken == null) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("ClientAuth being built w/o tokens...might be OK for unit tests.");
                }
                throw new IllegalArgumentException("ClientAuth must include a Token");
            }
            if (mDeviceRegistration == null) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("ClientAuth being built w/o device registration...might be OK for unit tests.");
                }
                throw new IllegalArgumentException("ClientAuth must include a DeviceRegistration");
            }
            if (mEnvironment == null) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("ClientAuth being built w/o environment...might be OK for unit tests.");
                }
                throw new IllegalArgumentException("ClientAuth must include a Environment");
            }
            mToken.decode(mEnvironment);
            return new ClientAuth(mToken, mDeviceRegistration, mEnvironment);
        }
    }
}
