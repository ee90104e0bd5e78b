/*
 * Answers a token check by echoing the uri, guid and nonce and adding a PASS or FAIL status,
 * mapped by Simple XML to a ValidateTokenResponse element. Equality and hashing go through the
 * Objects helpers and the getters, and it reports MessageType.ValidateTokenResponse.
 */
package net.dalnovan.commons.xml.message;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ValidateTokenResponse")
public class ValidateTokenResponse implements Message {

    @Element(name = "Uri")
    private String mUri;

    @Element(name = "Guid")
    private String mGuid;

    @Element(name = "Nonce")
    private String mNonce;

    /**
     * Simple writes an enum by its name, so the Status element holds PASS or FAIL, and reading any
     * other text fails.
     */
    @Element(name = "Status")
    private Status mStatus;

    public String getUri() {
        return mUri;
    }

    public ValidateTokenResponse setUri(final String uri) {
        mUri = uri;
        return this;
    }

    public String getGuid() {
        return mGuid;
    }

    public ValidateTokenResponse setGuid(final String guid) {
        mGuid = guid;
        return this;
    }

    public String getNonce() {
        return mNonce;
    }

    public ValidateTokenResponse setNonce(final String nonce) {
        mNonce = nonce;
        return this;
    }

    public Status getStatus() {
        return mStatus;
    }

    public ValidateTokenResponse setStatus(final Status status) {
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
        // Status compares by enum identity through Objects.equals, with null equal only to null.
        return Objects.equals(getUri(), that.getUri()) &&
                Objects.equals(getGuid(), that.getGuid()) &&
                Objects.equals(getNonce(), that.getNonce()) &&
                Objects.equals(getStatus(), that.getStatus());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getUri(), getGuid(), getNonce(), getStatus());
    }

    @Override
    public String toString() {
        return "ValidateTokenResponse{" +
                "mUri='" + mUri + '\'' +
                ", mGuid='" + mGuid + '\'' +
                ", mNonce='" + mNonce + '\'' +
                ", mStatus=" + mStatus +
                '}';
    }

    /**
     * These are the only two outcomes; a status left null is a third state that equals and
     * hashCode both accept.
     */
    public enum Status {
        PASS, FAIL
    }
}
