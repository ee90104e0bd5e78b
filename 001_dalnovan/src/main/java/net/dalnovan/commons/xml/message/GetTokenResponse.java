/*
 * Holds four string values, Uri, Guid, Nonce and Token, each a required element under the
 * GetTokenResponse root. Setters return this for chaining. equals and hashCode use all four
 * through their getters and java.util.Objects, so null values compare and hash without special
 * cases.
 */
package net.dalnovan.commons.xml.message;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetTokenResponse")
public class GetTokenResponse implements Message
{
    @Element(name = "Uri")
    private String mUri;

    @Element(name = "Guid")
    private String mGuid;

    @Element(name = "Nonce")
    private String mNonce;

    @Element(name = "Token")
    private String mToken;

    public String getUri()
    {
        return mUri;
    }

    public GetTokenResponse setUri(String uri)
    {
        this.mUri = uri;
        return this;
    }

    public String getGuid()
    {
        return mGuid;
    }

    public GetTokenResponse setGuid(String guid)
    {
        this.mGuid = guid;
        return this;
    }

    public String getNonce()
    {
        return mNonce;
    }

    public GetTokenResponse setNonce(String nonce)
    {
        this.mNonce = nonce;
        return this;
    }

    public String getToken()
    {
        return mToken;
    }

    public GetTokenResponse setToken(String token)
    {
        this.mToken = token;
        return this;
    }

    @Override
    public MessageType getMessageType()
    {
        return MessageType.GetTokenResponse;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        GetTokenResponse that = (GetTokenResponse) o;
        // The && chain stops at the first differing value, checked in the order Uri, Guid, Nonce,
        // Token.
        return Objects.equals(getUri(), that.getUri())
                && Objects.equals(getGuid(), that.getGuid())
                && Objects.equals(getNonce(), that.getNonce())
                && Objects.equals(getToken(), that.getToken());
    }

    @Override
    public int hashCode()
    {
        // Uses the same four values as equals. With all four null, Objects.hash yields 31 to the
        // fourth power, 923521.
        return Objects.hash(getUri(), getGuid(), getNonce(), getToken());
    }

    @Override
    public String toString()
    {
        // Labels use the Java field names, m prefix included, and every value prints inside
        // quotes.
        return "GetTokenResponse{" + "mUri='" + mUri + '\'' + ", mGuid='" + mGuid
                + '\'' + ", mNonce='" + mNonce + '\'' + ", mToken='" + mToken + '\''
                + '}';
    }
}
