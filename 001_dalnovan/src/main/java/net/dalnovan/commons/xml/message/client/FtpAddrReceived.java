/*
 * Value message of type G_FTP_ADDR_RECEIVED that holds an FTP URI and a password, set through
 * fluent setters that return this so they can be chained. Equality and hashing use both fields,
 * and toString masks the password.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;

public class FtpAddrReceived implements Message {
    private String mFtpUri;
    private String mPassword;

    public String getFtpUri()  {
        return mFtpUri;
    }
    /**
     * Stores the URI as given with no check, so null or empty values are kept.
     */
    public FtpAddrReceived setFtpUri(String uri) {
        this.mFtpUri = uri;
        return this;
    }

    public String getPassword() {
        return mPassword;
    }

    public FtpAddrReceived setPassword(String password) {
        this.mPassword = password;
        return this;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.G_FTP_ADDR_RECEIVED;
    }

    /**
     * Two instances are equal only when they have the same runtime class and both fields match,
     * where null equals only null; a differing password alone makes them unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FtpAddrReceived that = (FtpAddrReceived) o;

        if (mFtpUri != null ? !mFtpUri.equals(that.mFtpUri) : that.mFtpUri != null) return false;
        return mPassword != null ? mPassword.equals(that.mPassword) : that.mPassword == null;

    }

    /**
     * Combines the field hashes as uriHash*31 + passwordHash, using 0 for a null field; with both
     * fields null the result is 0*31+0 = 0.
     */
    @Override
    public int hashCode() {
        int result = mFtpUri != null ? mFtpUri.hashCode() : 0;
        result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
        return result;
    }

    /**
     * The password shows as **** when set and as null when absent, so the real value never reaches
     * logs through this method.
     */
    @Override
    public String toString() {
        return "FtpAddrReceived{" +
                "mFtpUri='" + mFtpUri + '\'' +
                " password='" + (mPassword != null ? "****" : null) + '\'' +
                '}';
    }
}
