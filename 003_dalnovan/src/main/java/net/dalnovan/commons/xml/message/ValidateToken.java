/*
 * Bundles four strings (URI, GUID, nonce and token) into a ValidateToken XML root with one child
 * element each. Chained setters fill them, getMessageType reports MessageType.ValidateToken, and
 * supportedVersion reports 2. equals and hashCode apply java.util.Objects over the getters, so
 * nulls are handled without the explicit ternaries used in the sibling classes.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "ValidateToken")
public class ValidateToken implements Message, EpswMarshable {

    @JacksonXmlProperty(localName = "Uri")
    private String mUri;

    @JacksonXmlProperty(localName = "Guid")
    private String mGuid;

    @JacksonXmlProperty(localName = "Nonce")
    private String mNonce;

    @JacksonXmlProperty(localName = "Token")
    private String mToken;

    public String getUri() {
        return mUri;
    }

    public ValidateToken setUri(String uri) {
        mUri = uri;
        return this;
    }

    public String getGuid() {
        return mGuid;
    }

    public ValidateToken setGuid(String guid) {
        mGuid = guid;
        return this;
    }

    public String getNonce() {
        return mNonce;
    }

    public ValidateToken setNonce(String nonce) {
        mNonce = nonce;
        return this;
    }

    public String getToken() {
        return mToken;
    }

    public ValidateToken setToken(String token) {
        mToken = token;
        return this;
    }

    @Override
    public int supportedVersion() {
        // This is a constant, independent of any field value, so every ValidateToken reports 2.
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

        // All four fields must match; Objects.equals treats two nulls as equal.
        return Objects.equals(getUri(), that.getUri()) &&
                Objects.equals(getGuid(), that.getGuid()) &&
                Objects.equals(getNonce(), that.getNonce()) &&
                Objects.equals(getToken(), that.getToken());

    }

    @Override
    public int hashCode() {
        // Objects.hash starts at 1, so even four null fields hash to 923521 (1 multiplied by 31
        // four times), not 0.
        return Objects.hash(getUri(), getGuid(), getNonce(), getToken());
    }

    @Override
    public String toString() {
        // Prints every field, including the token, exactly as stored.
        return "ValidateToken{" +
                "mUri='" + mUri + '\'' +
                ", mGuid='" + mGuid + '\'' +
                ", mNonce='" + mNonce + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }
}
