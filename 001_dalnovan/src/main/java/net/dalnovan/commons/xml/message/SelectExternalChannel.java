/*
 * Carries the choice of one channel for an endpoint in an incident net, mapped by Simple XML
 * annotations to the SelectExternalChannel element sketched in the comment below. Each field is
 * bound to a child element by its annotation name, so renaming a Java field leaves the XML
 * unchanged. Setters return this for chaining, and the class reports
 * MessageType.SelectExternalChannel while also implementing EpswMarshable.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*<SelectExternalChannel>
        <IncidentNetId>...</IncidentNetId>
        <Channel>...</Channel>
        <EndpointId>...</EndpointId>
        </SelectExternalChannel>*/
@Root(name = "SelectExternalChannel")
public class SelectExternalChannel implements Message, EpswMarshable {

    @Element(name = "IncidentNetId")
    private String mIncidentNetId;

    @Element(name = "Channel")
    private String mChannel;

    @Element(name = "EndpointId")
    private String mEndpointId;


    public String getChannel() {
        return mChannel;
    }

    public SelectExternalChannel setChannel(final String channel) {
        mChannel = channel;
        return this;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public SelectExternalChannel setEndpointId(final String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public SelectExternalChannel setIncidentNetId(final String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectExternalChannel that = (SelectExternalChannel) o;

        // Fields are compared in the order incident id, channel, endpoint id, and each null
        // matches only null.
        if (getIncidentNetId() != null ? !getIncidentNetId().equals(that.getIncidentNetId()) : that.getIncidentNetId() != null)
            return false;
        if (getChannel() != null ? !getChannel().equals(that.getChannel()) : that.getChannel() != null) return false;
        return getEndpointId() != null ? getEndpointId().equals(that.getEndpointId()) : that.getEndpointId() == null;

    }

    @Override
    public int hashCode() {
        // The hash mixes the fields in that same order; all three null gives 0.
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
