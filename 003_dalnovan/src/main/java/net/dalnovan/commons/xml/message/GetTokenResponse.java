/*
 * Maps to and from XML as a GetTokenResponse element whose Uri, Guid, Nonce and Token children
 * each map to one string field. Setters return this so values can be chained in. equals and
 * hashCode use the same four fields, so equal responses behave alike as map keys. It implements
 * Message but not EpswMarshable, unlike GetToken.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;

/**
 * The root element name is fixed here, so renaming the class leaves the XML name GetTokenResponse
 * unchanged.
 */
@JacksonXmlRootElement(localName = "GetTokenResponse")
public class GetTokenResponse implements Message {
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

    public GetTokenResponse setUri(String uri) {
        mUri = uri;
        return this;
    }

    public String getGuid() {
        return mGuid;
    }

    public GetTokenResponse setGuid(String guid) {
        mGuid = guid;
        return this;
    }

    public String getNonce() {
        return mNonce;
    }

    public GetTokenResponse setNonce(String nonce) {
        mNonce = nonce;
        return this;
    }

    public String getToken() {
        return mToken;
    }

    public GetTokenResponse setToken(String token) {
        mToken = token;
        return this;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.GetTokenResponse;
    }

    /**
     * Compares all four strings null-safely through Objects.equals, so two responses with every
     * field null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GetTokenResponse that = (GetTokenResponse) o;
        return Objects.equals(getUri(), that.getUri()) &&
                Objects.equals(getGuid(), that.getGuid()) &&
                Objects.equals(getNonce(), that.getNonce()) &&
                Objects.equals(getToken(), that.getToken());
    }

    /**
     * Hashes the same four fields that equals compares, which keeps equal objects on equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getUri(), getGuid(), getNonce(), getToken());
    }

    @Override
    public String toString() {
        return "GetTokenResponse{" +
                "mUri='" + mUri + '\'' +
                ", mGuid='" + mGuid + '\'' +
                ", mNonce='" + mNonce + '\'' +
                ", mToken='" + mToken + '\'' +
                '}';
    }
}
