/*
 * An immutable holder of a VPN URL, user name and password, built through the nested Builder,
 * whose setters can be called in any order before create. Each create call copies the builder's
 * current fields into a new instance, so one builder can yield several instances. Equality and
 * hashing cover all three fields and are null-safe, while toString leaves the password out.
 */
package net.dalnovan.vpn_controller;

/**
 * The parameters needed to establish a VPN connection: the VPN URL and the user's credentials.
 * Instances are made with {@link Builder}.
 */
public class VpnConnectionSettings {
    private final String mUrl;
    private final String mUsername;
    private final String mPassword;

    /**
     * Private, so instances come only from Builder.create; any field is null when its setter was
     * not called.
     */
    private VpnConnectionSettings(String url, String username, String password) {
        mUrl = url;
        mUsername = username;
        mPassword = password;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VpnConnectionSettings that = (VpnConnectionSettings) o;

        if (mUrl != null ? !mUrl.equals(that.mUrl) : that.mUrl != null) return false;
        if (mUsername != null ? !mUsername.equals(that.mUsername) : that.mUsername != null) return false;
        return mPassword != null ? mPassword.equals(that.mPassword) : that.mPassword == null;
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier combination, where a null field adds 0; settings with all three
        // fields null hash to 0.
        int result = mUrl != null ? mUrl.hashCode() : 0;
        result = 31 * result + (mUsername != null ? mUsername.hashCode() : 0);
        result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
        return result;
    }

    /**
     * The password is left out.
     */
    @Override
    public String toString() {
        return "VpnConnectionSettings{" +
                "url='" + mUrl + '\'' +
                ", username='" + mUsername + '\'' +
                '}';
    }

    public static class Builder {
        private String mUrl;
        private String mUsername;
        private String mPassword;

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setUsername(String username) {
            mUsername = username;
            return this;
        }

        public Builder setPassword(String password) {
            mPassword = password;
            return this;
        }

        /**
         * Fields that were never set stay null, and nothing is validated here.
         */
        public VpnConnectionSettings create() {
            return new VpnConnectionSettings(mUrl, mUsername, mPassword);
        }
    }
}
