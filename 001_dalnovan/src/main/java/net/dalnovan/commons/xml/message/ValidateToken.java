/*
 * Asks for a token to be checked, carrying a uri, guid, nonce and the token itself, and Simple XML
 * writes it as a ValidateToken element with one child per field. It reports
 * MessageType.ValidateToken and returns 2 from supportedVersion. Equality and hashing use the
 * Objects helpers over the getters.
 */
package net.dalnovan.commons.xml.message;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Token validation request carrying the Uri, Guid, Nonce and Token elements.
 */
@Root(name = "ValidateToken")
public class ValidateToken implements Message, EpswMarshable {

    @Element(name = "Uri")
    private String mUri;

    @Element(name = "Guid")
    private String mGuid;

    @Element(name = "Nonce")
    private String mNonce;

    @Element(name = "Token")
    private String mToken;

    public String getUri() {
        return mUri;
    }

    public ValidateToken setUri(final String uri) {
        this.mUri = uri;
        return this;
    }

    public String getGuid() {
        return mGuid;
    }

    public ValidateToken setGuid(final String guid) {
        mGuid = guid;
        return this;
    }

    public String getNonce() {
        return mNonce;
    }

    public ValidateToken setNonce(final String nonce) {
        mNonce = nonce;
        return this;
    }

    public String getToken() {
        return mToken;
    }

    public ValidateToken setToken(final String token) {
        mToken = token;
        return this;
    }

    @Override
    public int supportedVersion() {
        // The same value 2 is returned for every instance, whatever its fields hold.
        return 2;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ValidateToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ValidateToken that = (ValidateToken) o;
        return Objects.equals(getUri(), that.getUri()) &&
                Objects.equals(getGuid(), that.getGuid()) &&
                Objects.equals(getNonce(), that.getNonce()) &&
                Objects.equals(getToken(), that.getToken());
    }

    @Override
    public int hashCode() {

        // Objects.hash starts at 1 and multiplies by 31 per field, so four nulls give 31^4 =
        // 923521. The hand-written hashes in the other messages give 0 for all nulls.
        return Objects.hash(getUri(), getGuid(), getNonce(), getToken());
    }

    @Override
    public String toString() {
        return "ValidateToken{" +
                "mUri='" + mUri + '\'' +
                ", mGuid='" + mGuid + '\'' +
                ", mNonce='" + mNonce + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }
}
