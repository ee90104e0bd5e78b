/*
 * Holds a STUN/TURN server URI, credentials, and flags enabling TURN and ICE, built through the
 * nested Builder. The builder rejects configurations that enable TURN or ICE without a server URI,
 * username and password; with both flags off, any field may be null. Getters normalize values: the
 * server address loses its "stun:" prefix and a null password reads as empty.
 */
package net.dalnovan.client.pjsipwrapper.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StunTurnConfig {
    private final static Logger LOG = LoggerFactory.getLogger(StunTurnConfig.class);
    private final String mServerUri;
    private final String mUsername;
    private final String mPassword;
    private final boolean mTurnEnabled;
    private final boolean mIceEnabled;

    private StunTurnConfig(String serverUri,
                           String username,
                           String password,
                           boolean turnEnabled,
                           boolean iceEnabled) {
        mServerUri = serverUri;
        mUsername = username;
        mPassword = password;
        mTurnEnabled = turnEnabled;
        mIceEnabled = iceEnabled;
    }

    /**
     * Get the server address without the stun: prefix.
     */
    public String getServerAddress() {
        // The prefix check is case-insensitive, so "STUN:host:3478" and "stun:host:3478" both
        // yield "host:3478", while a "turn:" URI is returned unchanged. A null URI throws here, so
        // callers can check isServerUriValid first.
        if (mServerUri.toLowerCase().startsWith("stun:")) {
            return mServerUri.substring("stun:".length());
        }
        return mServerUri;
    }

    public String getUserName() {
        return mUsername;
    }

    public boolean isTurnEnabled() {
        return mTurnEnabled;
    }

    public boolean isIceEnabled() {
        return mIceEnabled;
    }

    public String getPassword() {
        // A null password maps to an empty string, so callers get a non-null value even when TURN
        // and ICE are off.
        return mPassword == null ? "" : mPassword;
    }

    public boolean isServerUriValid() {
        return (mServerUri != null) && (!mServerUri.isEmpty());
    }

    public static class Builder {
        private String mServerUri;
        private String mUsername;
        private String mPassword;
        private boolean mTurnEnabled;
        private boolean mIceEnabled;

        public Builder setServerUri(String serverUri) {
            this.mServerUri = serverUri;
            return this;
        }

        public Builder setUsername(String username) {
            this.mUsername = username;
            return this;
        }

        public Builder setPassword(String password) {
            this.mPassword = password;
            return this;
        }

        public Builder setTurnEnabled(boolean turnEnabled) {
            this.mTurnEnabled = turnEnabled;
            return this;
        }

        public Builder setIceEnabled(boolean iceEnabled) {
            this.mIceEnabled = iceEnabled;
            return this;
        }

        public StunTurnConfig create() {
            // Validation happens only here: enabling TURN or ICE while any of the three strings is
            // null fails, but empty strings pass.
            if ((mTurnEnabled || mIceEnabled) &&
                    (mServerUri == null || mUsername == null || mPassword == null)) {
                throw new IllegalArgumentException("When using ICE, STUN, or TURN you must set username, password, and server uri");
            }
            return new StunTurnConfig(
                    mServerUri,
                    mUsername,
                    mPassword,
                    mTurnEnabled,
                    mIceEnabled);
        }
    }
}
