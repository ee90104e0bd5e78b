/*
 * Mirrors ValidateToken's URI, GUID and nonce fields and replaces the token with a PASS or FAIL
 * status, each mapped to a child element of a ValidateTokenResponse root. It implements Message
 * but, unlike ValidateToken, not EpswMarshable. It builds through chained setters. Equality and
 * hashing follow the same Objects-based pattern over all four fields.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;

@JacksonXmlRootElement(localName = "ValidateTokenResponse")
public class ValidateTokenResponse implements Message {

    /**
     * There are only two outcomes. By default Jackson writes the constant name, PASS or FAIL, as
     * the Status element text.
     */
    public enum Status {
        PASS,
        FAIL
    }

    @JacksonXmlProperty(localName = "Uri")
    private String mUri;

    @JacksonXmlProperty(localName = "Guid")
    private String mGuid;

    @JacksonXmlProperty(localName = "Nonce")
    private String mNonce;

    /**
     * Stays null until setStatus is called, so a freshly built response carries no outcome.
     */
    @JacksonXmlProperty(localName = "Status")
    private ValidateTokenResponse.Status mStatus;

    public String getUri() {
        return mUri;
    }

    public ValidateTokenResponse setUri(String uri) {
        mUri = uri;
        return this;
    }

    public String getGuid() {
        return mGuid;
    }

    public ValidateTokenResponse setGuid(String guid) {
        mGuid = guid;
        return this;
    }

    public String getNonce() {
        return mNonce;
    }

    public ValidateTokenResponse setNonce(String nonce) {
        mNonce = nonce;
        return this;
    }

    public ValidateTokenResponse.Status getStatus() {
        return mStatus;
    }

    public ValidateTokenResponse setStatus(ValidateTokenResponse.Status status) {
        mStatus = status;
        return this;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ValidateTokenResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ValidateTokenResponse that = (ValidateTokenResponse) o;

        return Objects.equals(getUri(), that.getUri()) &&
                Objects.equals(getGuid(), that.getGuid()) &&
                Objects.equals(getNonce(), that.getNonce()) &&
                Objects.equals(getStatus(), that.getStatus());

    }

    @Override
    public int hashCode() {
        // As with any enum, the status hash is identity-based, so this value can differ between
        // JVM runs whenever a status is set.
        return Objects.hash(getUri(), getGuid(), getNonce(), getStatus());
    }

    @Override
    public String toString() {
        // Status is appended without the quotes used for the three string fields.
        return "ValidateTokenResponse{" +
                "mUri='" + mUri + '\'' +
                ", mGuid='" + mGuid + '\'' +
                ", mNonce='" + mNonce + '\'' +
                ", mStatus=" + mStatus +
                '}';
    }
}
