/*
 * Requests a token by sending a nonce as the single required Nonce element of a GetToken root.
 * supportedVersion is overridden to return 2. Equality and hashing rest on the nonce alone,
 * through java.util.Objects.
 */
package net.dalnovan.commons.xml.message;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetToken")
public class GetToken implements Message, EpswMarshable
{
    @Element(name = "Nonce")
    private String mNonce;

    public String getNonce()
    {
        return mNonce;
    }

    public GetToken setNonce(String nonce)
    {
        this.mNonce = nonce;
        return this;
    }

    @Override
    public int supportedVersion()
    {
        return 2;
    }

    @Override
    public MessageType getMessageType()
    {
        return MessageType.GetToken;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        GetToken getToken = (GetToken) o;
        // Objects.equals treats two null nonces as equal.
        return Objects.equals(getNonce(), getToken.getNonce());
    }

    @Override
    public int hashCode()
    {
        // Objects.hash wraps the nonce in a one-element array, giving 31 plus its hash. A null
        // nonce therefore hashes to 31.
        return Objects.hash(getNonce());
    }

    @Override
    public String toString()
    {
        return "GetToken{" + "mNonce='" + mNonce + '\'' + '}';
    }


}
