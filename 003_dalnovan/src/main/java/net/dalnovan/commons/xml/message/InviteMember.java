/*
 * Maps to and from XML as an InviteMember element naming the invited endpoint, the incident net,
 * the inviting endpoint, a destination string and an int channel. Each setter returns this for
 * chaining. equals, hashCode and toString cover all five fields, so invitations that are equal
 * also hash alike.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "InviteMember")
public class InviteMember implements Message, EpswMarshable {
    @JacksonXmlProperty(localName = "EndpointId")
    private String mEndpointId;
    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;
    @JacksonXmlProperty(localName = "InvitingEndpointId")
    private String mInvitingEndpointId;
    @JacksonXmlProperty(localName = "Destination")
    private String mDestination;
    /**
     * This is a primitive int, so an unset value or a missing Channel element leaves 0 rather than
     * null. A stored 0 therefore can't be told apart from a channel that was never set.
     */
    @JacksonXmlProperty(localName = "Channel")
    private int mChannel;


    public String getEndpointId() {
        return mEndpointId;
    }

    public InviteMember setEndpointId(String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public InviteMember setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getInvitingEndpointId() {
        return mInvitingEndpointId;
    }

    public InviteMember setInvitingEndpointId(String invitingEndpointId) {
        mInvitingEndpointId = invitingEndpointId;
        return this;
    }

    public String getDestination() {
        return mDestination;
    }

    public InviteMember setDestination(String destination) {
        mDestination = destination;
        return this;
    }


    public int getChannel() {
        return mChannel;
    }

    public InviteMember setChannel(int channel) {
        mChannel = channel;
        return this;
    }

    /**
     * The channel prints without quotes because it is a number, while the four strings are quoted.
     */
    @Override
    public String toString() {
        return "InviteMember{" +
                "mEndpointId='" + mEndpointId + '\'' +
                ", mIncidentNetId='" + mIncidentNetId + '\'' +
                ", mInvitingEndpointId='" + mInvitingEndpointId + '\'' +
                ", mDestination='" + mDestination + '\'' +
                ", mChannel=" + mChannel +
                '}';
    }

    /**
     * Checks the primitive channel with == first, then the four strings null-safely. It reads the
     * other object's private fields directly, which Java allows because both are the same class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InviteMember that = (InviteMember) o;
        return getChannel() == that.getChannel() &&
                Objects.equals(mEndpointId, that.mEndpointId) &&
                Objects.equals(mIncidentNetId, that.mIncidentNetId) &&
                Objects.equals(mInvitingEndpointId, that.mInvitingEndpointId) &&
                Objects.equals(mDestination, that.mDestination);
    }

    /**
     * Uses the same five values as equals, with the channel boxed, so invitations that are equal
     * there always share a hash code.
     */
    @Override
    public int hashCode() {

        return Objects.hash(mEndpointId, mIncidentNetId, mInvitingEndpointId, mDestination, getChannel());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.InviteMember;
    }
}
