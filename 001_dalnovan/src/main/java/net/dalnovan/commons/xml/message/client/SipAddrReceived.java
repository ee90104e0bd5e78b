/*
 * Value message of type G_SIP_ADDR_RECEIVED that holds a SIP URI, a transport type string and a
 * local InetAddress, each set through a fluent setter that returns this. Equality and hashing
 * cover all three fields, so instances can serve as map keys or be compared after a round trip.
 */
package net.dalnovan.commons.xml.message.client;

import java.net.InetAddress;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;

public class SipAddrReceived implements Message {
    private String mSipUri;
    private String mTransportType;
    /**
     * InetAddress equality compares the IP address, so two objects for the same address with
     * different host names still count as equal here.
     */
    private InetAddress mLocalAddress;

    public String getSipUri()  {
        return mSipUri;
    }
    public SipAddrReceived setSipUri(String uri) {
        this.mSipUri = uri;
        return this;
    }

    public String getTransportType() {
        return mTransportType;
    }
    public SipAddrReceived setTransportType(String transportType) {
        this.mTransportType = transportType;
        return this;
    }

    public InetAddress getLocalAddress() {
        return mLocalAddress;
    }

    public SipAddrReceived setLocalAddress(InetAddress localAddress) {
        this.mLocalAddress = localAddress;
        return this;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.G_SIP_ADDR_RECEIVED;
    }

    /**
     * Needs the same runtime class and then checks URI, transport and address in order, returning
     * false at the first mismatch; null matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SipAddrReceived that = (SipAddrReceived) o;

        if (mSipUri != null ? !mSipUri.equals(that.mSipUri) : that.mSipUri != null) return false;
        if (mTransportType != null ? !mTransportType.equals(that.mTransportType) : that.mTransportType != null)
            return false;
        return mLocalAddress != null ? mLocalAddress.equals(that.mLocalAddress) : that.mLocalAddress == null;

    }

    /**
     * Folds the three hashes as ((uri*31)+transport)*31+address, using 0 for null; with only the
     * URI set, the result is uriHash*961.
     */
    @Override
    public int hashCode() {
        int result = mSipUri != null ? mSipUri.hashCode() : 0;
        result = 31 * result + (mTransportType != null ? mTransportType.hashCode() : 0);
        result = 31 * result + (mLocalAddress != null ? mLocalAddress.hashCode() : 0);
        return result;
    }

    /**
     * Prints each field quoted; a null field appears as the text null inside the quotes.
     */
    @Override
    public String toString() {
        return "SipAddrReceived{" +
                "SipUri='" + mSipUri + '\'' +
                ", TransportType='" + mTransportType + '\'' +
                ", LocalAddress='" + mLocalAddress + '\'' +
                '}';
    }
}
