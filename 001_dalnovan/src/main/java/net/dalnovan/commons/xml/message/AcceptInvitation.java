/*
 * Carries an endpoint id and an incident net id as an AcceptInvitation message, which Simple XML
 * writes as EndpointId and IncidentNetId children of an AcceptInvitation element. Setters return
 * the instance so a message can be built in one chained expression. Equality and hashing cover
 * both fields.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AcceptInvitation")
public class AcceptInvitation implements Message, EpswMarshable {

    /**
     * Both elements keep the annotation's default required setting, so each must be present when
     * the message is read or written.
     */
    @Element(name = "EndpointId")
    private String mEndpointId;

    @Element(name = "IncidentNetId")
    private String mIncidentNetId;

    @Override
    public MessageType getMessageType() {
        return MessageType.AcceptInvitation;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public AcceptInvitation setEndpointId(String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public AcceptInvitation setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    @Override
    public String toString() {
        return "AcceptInvitation{" +
                "endpointId='" + mEndpointId + '\'' +
                ", incidentNetId='" + mIncidentNetId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AcceptInvitation that = (AcceptInvitation) o;

        // Null-aware comparison: two null ids count as equal, while a null and a non-null id do
        // not.
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) :
                that.mIncidentNetId != null)
            return false;
        return mEndpointId != null ? mEndpointId.equals(that.mEndpointId) : that.mEndpointId == null;

    }

    @Override
    public int hashCode() {
        // Folds the two hashes with the multiplier 31; an endpoint id of "a" (hash 97) with a null
        // incident id gives 97 * 31 + 0 = 3007.
        int result = mEndpointId != null ? mEndpointId.hashCode() : 0;
        result = 31 * result + (mIncidentNetId != null ? mIncidentNetId.hashCode() : 0);
        return result;
    }
}
