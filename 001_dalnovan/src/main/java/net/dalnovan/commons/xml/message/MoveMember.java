/*
 * Describes moving an endpoint from one incident net to another as the XML element MoveMember,
 * with the endpoint id and both incident net ids as child elements. Setters chain to build an
 * instance, equals and hashCode cover all three ids, and getMessageType marks it as
 * MessageType.MoveMember.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MoveMember")
public class MoveMember implements Message, EpswMarshable {

    @Element(name = "DestinationIncidentNetId")
    private String mDestinationIncident;

    @Element(name = "EndpointId")
    private String mEndpointId;

    @Element(name = "SourceIncidentNetId")
    private String mSourceIncident;

    public String getDestinationIncident() {
        return mDestinationIncident;
    }

    public MoveMember setDestinationIncident(String destinationIncident) {
        mDestinationIncident = destinationIncident;
        return this;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public MoveMember setEndpointId(String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getSourceIncident() {
        return mSourceIncident;
    }

    public MoveMember setSourceIncident(String sourceIncident) {
        mSourceIncident = sourceIncident;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MoveMember that = (MoveMember) o;

        // Each id is compared null-safely in turn, returning false at the first mismatch; two
        // nulls count as equal.
        if (mDestinationIncident != null ? !mDestinationIncident.equals(that.mDestinationIncident) : that.mDestinationIncident != null)
            return false;
        if (mEndpointId != null ? !mEndpointId.equals(that.mEndpointId) : that.mEndpointId != null) return false;
        return mSourceIncident != null ? mSourceIncident.equals(that.mSourceIncident) : that.mSourceIncident == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields with factor 31 and 0 for null, so an instance with all
        // three ids null hashes to 0.
        int result = mDestinationIncident != null ? mDestinationIncident.hashCode() : 0;
        result = 31 * result + (mEndpointId != null ? mEndpointId.hashCode() : 0);
        result = 31 * result + (mSourceIncident != null ? mSourceIncident.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MoveMember{" +
                "DestinationIncident='" + mDestinationIncident + '\'' +
                ", EndpointId='" + mEndpointId + '\'' +
                ", SourceIncident='" + mSourceIncident + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.MoveMember;
    }
}
