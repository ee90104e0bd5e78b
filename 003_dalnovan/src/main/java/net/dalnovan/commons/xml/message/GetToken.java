/*
 * Holds one nonce and maps to and from XML as a GetToken element with a Nonce child. The setter
 * returns this so calls chain, and equals, hashCode and toString all work from that single field.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "GetToken")
public class GetToken implements Message, EpswMarshable {
    @JacksonXmlProperty(localName = "Nonce")
    private String mNonce;

    public String getNonce() {
        return mNonce;
    }

    public GetToken setNonce(String nonce) {
        mNonce = nonce;
        return this;
    }

    /**
     * Fixed at 2 for supportedVersion. The value is a constant and does not depend on the nonce.
     */
    @Override
    public int supportedVersion() {
        return 2;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.GetToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GetToken getToken = (GetToken) o;
        return Objects.equals(getNonce(), getToken.getNonce());
    }

    @Override
    public int hashCode() {

        return Objects.hash(getNonce());
    }

    @Override
    public String toString() {
        return "GetToken{" +
                "mNonce='" + mNonce + '\'' +
                '}';
    }
}
