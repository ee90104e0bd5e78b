/*
 * Names a channel for one endpoint within an incident net and serializes as a
 * SelectExternalChannel XML root with IncidentNetId, Channel and EndpointId children. Fluent
 * setters fill the three strings. getMessageType reports MessageType.SelectExternalChannel for
 * dispatch through Message. equals, hashCode and toString all follow the same field order:
 * incident net, channel, endpoint.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "SelectExternalChannel")
public class SelectExternalChannel implements Message, EpswMarshable {
    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;

    @JacksonXmlProperty(localName = "Channel")
    private String mChannel;

    @JacksonXmlProperty(localName = "EndpointId")
    private String mEndpointId;

    public String getChannel() {
        return mChannel;
    }

    /**
     * Returns this so setters chain. No value is checked, so null or empty strings are stored
     * exactly as given.
     */
    public SelectExternalChannel setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public SelectExternalChannel setEndpointId(String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public SelectExternalChannel setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        SelectExternalChannel that = (SelectExternalChannel) o;

        // Each field is compared null-safely: two nulls match, but a null against a value does
        // not.
        if (getIncidentNetId() != null
                ? !getIncidentNetId().equals(that.getIncidentNetId())
                : that.getIncidentNetId() != null) return false;
        if (getChannel() != null ? !getChannel().equals(that.getChannel()) : that.getChannel() != null)
            return false;
        return getEndpointId() != null
                ? getEndpointId().equals(that.getEndpointId())
                : that.getEndpointId() == null;

    }

    @Override
    public int hashCode() {
        // Uses the same 31-multiplier scheme as the sibling messages. All three fields null gives
        // 0. With only channel "x" set (hash 120), the result goes 0, then 120, then 31*120 =
        // 3720.
        int result = getIncidentNetId() != null ? getIncidentNetId().hashCode() : 0;
        result = 31 * result + (getChannel() != null ? getChannel().hashCode() : 0);
        result = 31 * result + (getEndpointId() != null ? getEndpointId().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SelectExternalChannel{" +
                "incidentNetId='" + mIncidentNetId + '\'' +
                ", channel='" + mChannel + '\'' +
                ", endpointId='" + mEndpointId + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.SelectExternalChannel;
    }
}
