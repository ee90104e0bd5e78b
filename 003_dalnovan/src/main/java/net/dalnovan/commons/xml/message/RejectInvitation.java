/*
 * Holds the three strings of a RejectInvitation XML message (endpoint, incident net and free-text
 * reason), each bound by Jackson to a child element of that name under a RejectInvitation root.
 * Setters return the same instance, so a message builds in one chained expression. getMessageType
 * ties it to MessageType.RejectInvitation for code working through Message. equals and hashCode
 * cover exactly these three fields and are null-aware.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "RejectInvitation")
public class RejectInvitation implements Message, EpswMarshable {
    @JacksonXmlProperty(localName = "EndpointId")
    private String mEndpointId;

    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;

    @JacksonXmlProperty(localName = "Reason")
    private String mReason;

    public String getEndpointId() {
        return mEndpointId;
    }

    /**
     * Returns this rather than void, so calls chain, e.g. new
     * RejectInvitation().setEndpointId(id).setReason(text).
     */
    public RejectInvitation setEndpointId(String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public RejectInvitation setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getReason() {
        return mReason;
    }

    public RejectInvitation setReason(String reason) {
        mReason = reason;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a plain RejectInvitation even with the same fields.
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
        // A null field counts as 0. With only endpointId "a" set (hash 97), the result goes 97,
        // then 31*97 = 3007, then 31*3007 = 93217.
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
