/*
 * Carries an invitation of one endpoint into an incident net as the XML element InviteMember. It
 * holds two required ids, an optional inviting endpoint and destination, and an integer channel.
 * Chained setters build an instance, and the Simple XML annotations map each field to a child
 * element. getMessageType tags it as MessageType.InviteMember so it can be handled through
 * Message.
 */
package net.dalnovan.commons.xml.message;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "InviteMember")
public class InviteMember implements Message, EpswMarshable {

    /**
     * EndpointId and IncidentNetId are marked required, so Simple XML fails to read a document
     * that lacks either element.
     */
    @Element(name = "EndpointId", required = true)
    private String mEndpointId;

    @Element(name = "IncidentNetId", required = true)
    private String mIncidentNetId;

    @Element(name = "InvitingEndpointId", required = false)
    private String mInvitingEndpointId;

    @Element(name = "Destination", required = false)
    private String mDestination;

    /**
     * As a primitive int the channel is never null; when the optional Channel element is absent it
     * stays 0, which equals cannot tell apart from an explicit 0.
     */
    @Element(name = "Channel", required = false)
    private int mChannel;

    public String getEndpointId() {
        return mEndpointId;
    }

    /**
     * Each setter returns this, so calls chain, e.g. new
     * InviteMember().setEndpointId(a).setIncidentNetId(b).
     */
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InviteMember that = (InviteMember) o;
        // The channel is compared as a primitive and the four strings with Objects.equals, so two
        // instances whose destinations are both null still match.
        return getChannel() == that.getChannel() &&
                Objects.equals(mEndpointId, that.mEndpointId) &&
                Objects.equals(mIncidentNetId, that.mIncidentNetId) &&
                Objects.equals(mInvitingEndpointId, that.mInvitingEndpointId) &&
                Objects.equals(mDestination, that.mDestination);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the five fields equals compares, so equal instances hash alike;
        // Objects.hash boxes the int channel.
        return Objects.hash(mEndpointId, mIncidentNetId, mInvitingEndpointId, mDestination, getChannel());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.InviteMember;
    }
}
