/*
 * Holds the iWS server, user and VPN login fields in one mutable object. Every setter returns the
 * same instance, so calls can be chained. isValid decides completeness from the chosen Vpn setup.
 * equals and hashCode both use all eleven fields, and the nested Vpn enum parses setup names
 * case-insensitively, falling back to NO_VPN.
 */
package net.dalnovan.iws_desktop_context.context;

import org.apache.commons.lang3.StringUtils;

/**
 * Describes a user's login credentials.
 */
public class LoginCredentials {

    private String mUser;                   //iWS username

    private String mPassword;               //iWS password

    private String mServerUri;              //URL to iWS server

    private String mVpnUri;                 //URL to VPN server

    private String mVpnUser;                //VPN username

    private String mVpnPassword;            //VPN password

    /**
     * Stays null until setVpnSetup is called. When it is null, isValid checks only the server,
     * user and password.
     */
    private Vpn mVpn;                       //User's VPN setup

    private boolean mRememberPassword;

    private boolean mRememberVpnPassword;

    /**
     * Stored, compared in equals and hashed, but not checked by isValid.
     */
    private String mVpnPath;

    private boolean mVpnPathOverride;

    /**
     * Indicates whether the credentials required for the selected VPN setup are filled in.
     * @return {@code true} if server, user and password are not blank and the VPN data required by the
     * VPN setup is not blank, {@code false} otherwise
     */
    public boolean isValid() {
        // Starts true, and each failed check clears it. There is no early return, so every check
        // runs. For example, AUTO_LOGIN_VPN with server, user and password filled but a blank VPN
        // URI gives false.
        boolean valid = true;

        // StringUtils.isBlank treats null, the empty string and whitespace-only text such as "  "
        // as missing.
        if (StringUtils.isBlank(mServerUri))
            valid = false;

        if (StringUtils.isBlank(mUser))
            valid = false;

        if (StringUtils.isBlank(mPassword))
            valid = false;

        // This setup needs only the VPN URI. The VPN user and password may be blank here and the
        // result can still be true.
        if (mVpn == Vpn.AUTO_LOGIN_VPN) {
            if (StringUtils.isBlank(mVpnUri)) {
                valid = false;
            }
        }

        // This setup needs the URI, user and password all filled. NO_VPN and a null setup add no
        // VPN checks at all.
        if (mVpn == Vpn.AUTO_LOGIN_WITH_CREDS) {
            if (StringUtils.isBlank(mVpnUri))
                valid = false;
            if (StringUtils.isBlank(mVpnUser))
                valid = false;
            if (StringUtils.isBlank(mVpnPassword))
                valid = false;
        }

        return valid;
    }

    //Accessors

    public String getServerUri() {
        return mServerUri;
    }

    public LoginCredentials setServerUri(String serverUri) {
        this.mServerUri = serverUri;
        return this;
    }

    public boolean isRememberPassword() {
        return mRememberPassword;
    }

    // A null value is treated as false
    public LoginCredentials setRememberPassword(String rememberPassword) {
        if (rememberPassword != null) {
            // Boolean.parseBoolean gives true only for "true" in any case. "yes" or "1" give
            // false.
            this.mRememberPassword = Boolean.parseBoolean(rememberPassword);
        } else {
            this.mRememberPassword = false;
        }
        return this;
    }

    public LoginCredentials setRememberPassword(boolean rememberPassword) {
        this.mRememberPassword = rememberPassword;
        return this;
    }

    public boolean isRememberVpnPassword() {
        return mRememberVpnPassword;
    }

    // A null value is treated as false
    public LoginCredentials setRememberVpnPassword(String rememberVpnPassword) {
        if (rememberVpnPassword != null) {
            // Same parsing as the other remember flag: only "true" in any case sets it, and any
            // other text clears it.
            this.mRememberVpnPassword = Boolean.parseBoolean(rememberVpnPassword);
        } else {
            this.mRememberVpnPassword = false;
        }
        return this;
    }

    public LoginCredentials setRememberVpnPassword(boolean rememberVpnPassword) {
        this.mRememberVpnPassword = rememberVpnPassword;
        return this;
    }

    public String getVpnPath() {
        return mVpnPath;
    }

    public LoginCredentials setVpnPath(String vpnPath) {
        this.mVpnPath = vpnPath;
        return this;
    }

    public String getUser() {
        return mUser;
    }

    public LoginCredentials setUser(String user) {
        this.mUser = user;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public LoginCredentials setPassword(String password) {
        this.mPassword = password;
        return this;
    }

    public Vpn getVpn() {
        return mVpn;
    }

    /**
     * The setter is named setVpnSetup, while the matching getter is getVpn.
     */
    public LoginCredentials setVpnSetup(Vpn vpn) {
        this.mVpn = vpn;
        return this;
    }

    public String getVpnUri() {
        return mVpnUri;
    }

    public LoginCredentials setVpnUri(String vpnUri) {
        this.mVpnUri = vpnUri;
        return this;
    }

    public String getVpnUser() {
        return mVpnUser;
    }

    public LoginCredentials setVpnUser(String vpnUser) {
        this.mVpnUser = vpnUser;
        return this;
    }

    public String getVpnPassword() {
        return mVpnPassword;
    }

    public LoginCredentials setVpnPassword(String vpnPassword) {
        this.mVpnPassword = vpnPassword;
        return this;
    }

    // Standard methods

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a LoginCredentials.
        if (o == null || getClass() != o.getClass()) return false;

        LoginCredentials that = (LoginCredentials) o;

        // The primitive flags are compared first. The String fields are then null-safe: two nulls
        // match, and null against text does not.
        if (mRememberPassword != that.mRememberPassword) return false;
        if (mVpnPathOverride != that.mVpnPathOverride) return false;
        if (mRememberVpnPassword != that.mRememberVpnPassword) return false;
        if (mUser != null ? !mUser.equals(that.mUser) : that.mUser != null) return false;
        if (mPassword != null ? !mPassword.equals(that.mPassword) : that.mPassword != null)
            return false;
        if (mServerUri != null ? !mServerUri.equals(that.mServerUri) : that.mServerUri != null)
            return false;
        if (mVpnUri != null ? !mVpnUri.equals(that.mVpnUri) : that.mVpnUri != null) return false;
        if (mVpnUser != null ? !mVpnUser.equals(that.mVpnUser) : that.mVpnUser != null)
            return false;
        if (mVpnPassword != null ? !mVpnPassword.equals(that.mVpnPassword) : that.mVpnPassword != null)
            return false;
        // Enum constants are singletons, so identity comparison is enough, and two null setups
        // match.
        if (mVpn != that.mVpn) return false;
        return mVpnPath != null ? mVpnPath.equals(that.mVpnPath) : that.mVpnPath == null;

    }

    @Override
    public int hashCode() {
        // Folds the same eleven fields that equals compares into a factor-31 chain, with null
        // giving 0 and each boolean giving 1 or 0. Objects that are equal therefore share a hash
        // code. Because every field is mutable, changing one after the object is stored in a
        // hash-based collection changes its hash.
        int result = mUser != null ? mUser.hashCode() : 0;
        result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
        result = 31 * result + (mServerUri != null ? mServerUri.hashCode() : 0);
        result = 31 * result + (mVpnUri != null ? mVpnUri.hashCode() : 0);
        result = 31 * result + (mVpnUser != null ? mVpnUser.hashCode() : 0);
        result = 31 * result + (mVpnPassword != null ? mVpnPassword.hashCode() : 0);
        result = 31 * result + (mVpn != null ? mVpn.hashCode() : 0);
        result = 31 * result + (mRememberPassword ? 1 : 0);
        result = 31 * result + (mRememberVpnPassword ? 1 : 0);
        result = 31 * result + (mVpnPath != null ? mVpnPath.hashCode() : 0);
        result = 31 * result + (mVpnPathOverride ? 1 : 0);
        return result;
    }

    /**
     * Uses the get prefix rather than is, unlike the other boolean accessors.
     */
    public boolean getVpnPathOverride() {
        return mVpnPathOverride;
    }

    public LoginCredentials setVpnPathOverride(boolean vpnPathOverride) {
        this.mVpnPathOverride = vpnPathOverride;
        return this;
    }

    /**
     * The user's VPN setup.
     */
    public enum Vpn {
        /**
         * NO_VPN is also what getVpn returns for null or unrecognised names.
         */
        NO_VPN,
        AUTO_LOGIN_VPN,
        AUTO_LOGIN_WITH_CREDS;

        /**
         * Parses a VPN setup name, ignoring case.
         * @param string the VPN setup name
         * @return the matching VPN setup, or {@link #NO_VPN} if none matches
         */
        public static Vpn getVpn(String string)
        {
            // Starts at NO_VPN, so null, empty or unknown text falls through every branch and
            // returns it. equalsIgnoreCase returns false for a null argument.
            Vpn vpn = NO_VPN;

            // Matches against each constant's toString, which is the enum name because the enum
            // does not override it. For example, "auto_login_with_creds" gives
            // AUTO_LOGIN_WITH_CREDS, while "vpn" gives NO_VPN.
            if (NO_VPN.toString().equalsIgnoreCase(string))
                vpn = NO_VPN;
            else if (AUTO_LOGIN_VPN.toString().equalsIgnoreCase(string))
                vpn = AUTO_LOGIN_VPN;
            else if (AUTO_LOGIN_WITH_CREDS.toString().equalsIgnoreCase(string))
                vpn = AUTO_LOGIN_WITH_CREDS;

            return vpn;
        }
    }

}
