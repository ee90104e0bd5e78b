/*
 * Represents an endpoint declining an incident net invitation, written as the XML element
 * RejectInvitation with EndpointId, IncidentNetId and an optional Reason. Setters chain to build
 * the message. equals and hashCode compare all three strings through their getters, and
 * getMessageType marks it as MessageType.RejectInvitation.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RejectInvitation")
public class RejectInvitation implements Message, EpswMarshable {

    /**
     * No required flag is set, so Simple XML's default makes these two elements mandatory when
     * reading, while Reason may be omitted and then stays null.
     */
    @Element(name = "EndpointId")
    private String mEndpointId;

    @Element(name = "IncidentNetId")
    private String mIncidentNetId;

    @Element(name = "Reason", required = false)
    private String mReason;

    public String getEndpointId() {
        return mEndpointId;
    }

    public RejectInvitation setEndpointId(String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    /**
     * The parameter reuses the field's name, which is why this. is needed for the assignment to
     * reach the field.
     */
    public RejectInvitation setIncidentNetId(String mIncidentNetId) {
        this.mIncidentNetId = mIncidentNetId;
        return this;
    }

    public String getReason() {
        return mReason;
    }

    public RejectInvitation setReason(String mReason) {
        this.mReason = mReason;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RejectInvitation that = (RejectInvitation) o;

        if (getEndpointId() != null ? !getEndpointId().equals(that.getEndpointId()) : that.getEndpointId() != null)
            return false;
        if (getIncidentNetId() != null ? !getIncidentNetId().equals(that.getIncidentNetId()) : that.getIncidentNetId() != null)
            return false;
        return getReason() != null ? getReason().equals(that.getReason()) : that.getReason() == null;
    }

    @Override
    public int hashCode() {
        // Folds the three strings with factor 31 and 0 for null, matching what equals checks; e.g.
        // with only the endpoint id set the result is its hash times 961.
        int result = getEndpointId() != null ? getEndpointId().hashCode() : 0;
        result = 31 * result + (getIncidentNetId() != null ? getIncidentNetId().hashCode() : 0);
        result = 31 * result + (getReason() != null ? getReason().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RejectInvitation{" +
                "endpointId='" + mEndpointId + '\'' +
                ", incidentNetId='" + mIncidentNetId + '\'' +
                ", reason='" + mReason + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RejectInvitation;
    }
}
