/*
 * Maps to and from XML as a MoveMember element naming an endpoint plus a source and a destination
 * incident net. Setters chain by returning this. equals and hashCode are written out by hand over
 * the same three fields, and each handles null explicitly so the two stay consistent.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "MoveMember")
public class MoveMember implements Message, EpswMarshable {
    /**
     * The Java name drops the NetId suffix, but the XML element is DestinationIncidentNetId; the
     * annotation sets the element name, not the field name.
     */
    @JacksonXmlProperty(localName = "DestinationIncidentNetId")
    private String mDestinationIncident;
    @JacksonXmlProperty(localName = "EndpointId")
    private String mEndpointId;
    @JacksonXmlProperty(localName = "SourceIncidentNetId")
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

        // Tests each field null-safely: a null field matches only another null, otherwise
        // String.equals decides. The first mismatch returns false.
        if (mDestinationIncident != null ? !mDestinationIncident.equals(that.mDestinationIncident) : that.mDestinationIncident != null)
            return false;
        if (mEndpointId != null ? !mEndpointId.equals(that.mEndpointId) : that.mEndpointId != null) return false;
        return mSourceIncident != null ? mSourceIncident.equals(that.mSourceIncident) : that.mSourceIncident == null;

    }

    @Override
    public int hashCode() {
        // Builds a 31-multiplier hash with 0 for each null field. For example, with only endpoint
        // "a" set (hash 97), the result goes 0, then 97, then 31*97+0 = 3007.
        int result = mDestinationIncident != null ? mDestinationIncident.hashCode() : 0;
        result = 31 * result + (mEndpointId != null ? mEndpointId.hashCode() : 0);
        result = 31 * result + (mSourceIncident != null ? mSourceIncident.hashCode() : 0);
        return result;
    }

    /**
     * The labels leave out the m prefix of the field names.
     */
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
