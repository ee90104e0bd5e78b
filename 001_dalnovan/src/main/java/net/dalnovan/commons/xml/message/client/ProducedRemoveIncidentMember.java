/*
 * IncidentMember subclass sent as a PRODUCED_RemoveIncidentMember message. It copies a given
 * member and adds a removal reason, set separately. equals and hashCode extend the inherited ones
 * with the reason.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.RemoveReason;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;

public class ProducedRemoveIncidentMember extends IncidentMember implements Message {
    /**
     * Starts as UNSPECIFIED so a message built without setReason still carries a reason;
     * setReason(null) can still clear it.
     */
    private RemoveReason mReason = RemoveReason.UNSPECIFIED;
    /**
     * Copies eighteen member properties getter-to-setter; the reason is not copied and must be set
     * afterwards through setReason. Unlisted properties keep defaults, and a null argument throws
     * NullPointerException.
     */
    public ProducedRemoveIncidentMember(IncidentMember endpoint) {
        this.setDoNotDisturb(endpoint.getDoNotDisturb());
        this.setLocation(endpoint.getLocation());
        this.setDevCntrl(endpoint.getDevCntrl());
        this.setAgency(endpoint.getAgency());
        this.setCallsign(endpoint.getCallsign());
        this.setCapability(endpoint.getCapability());
        this.setChannel(endpoint.getChannel());
        this.setControllable(endpoint.getControllable());
        this.setDestination(endpoint.getDestination());
        this.setEndpointId(endpoint.getEndpointId());
        this.setIconIndex(endpoint.getIconIndex());
        this.setIncidentNetId(endpoint.getIncidentNetId());
        this.setInvitingEndpoint(endpoint.getInvitingEndpoint());
        this.setName(endpoint.getName());
        this.setSecured(endpoint.getSecured());
        this.setStatus(endpoint.getStatus());
        this.setType(endpoint.getType());
        this.setUsesConduit(endpoint.getUsesConduit());
    }

    public RemoveReason getReason() {
        return mReason;
    }

    /**
     * Returns this, so it chains onto the constructor, for example new
     * ProducedRemoveIncidentMember(member).setReason(r).
     */
    public ProducedRemoveIncidentMember setReason(RemoveReason reason) {
        mReason = reason;
        return this;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PRODUCED_RemoveIncidentMember;
    }

    /**
     * Shows only the inherited member text, so the reason does not appear in this output.
     */
    @Override
    public String toString() {
        return "ProducedRemoveIncidentMember{" + super.toString() + "}";
    }

    /**
     * Needs the same runtime class, inherited equality and the same reason; comparing enum
     * constants with == is exact, and a null reason matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProducedRemoveIncidentMember that = (ProducedRemoveIncidentMember) o;

        return mReason == that.mReason;

    }

    /**
     * Gives superHash*31 + reasonHash, with 0 for a null reason, so two members that differ only
     * in reason usually hash differently.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mReason != null ? mReason.hashCode() : 0);
        return result;
    }
}
