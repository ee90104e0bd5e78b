/*
 * Holds a request naming an incident net, an endpoint and a list of channel selections, and
 * reports itself as MessageType.RequestExternalChannelSelection. Setters return this so calls can
 * be chained. equals, hashCode and toString all read the same three fields.
 */
package net.dalnovan.commons.xml.message;

import java.util.List;

import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.commons.xml.MessageType;

public class RequestExternalChannelSelection implements Message {

    private String mIncidentNetId;
    private String mEndpointId;
    /**
     * setChannels stores the list reference it is given and getChannels hands back that same
     * reference, so later changes the caller makes to the list show up here and in equality.
     */
    private List<ChannelSelection> mChannels;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public RequestExternalChannelSelection setIncidentNetId(final String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public RequestExternalChannelSelection setEndpointId(final String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public List<ChannelSelection> getChannels() {
        return mChannels;
    }

    public RequestExternalChannelSelection setChannels(List<ChannelSelection> channels) {
        mChannels = channels;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        RequestExternalChannelSelection that = (RequestExternalChannelSelection) o;

        if (getIncidentNetId() != null ? !getIncidentNetId().equals(that.getIncidentNetId()) : that.getIncidentNetId() != null)
            return false;
        if (getEndpointId() != null ? !getEndpointId().equals(that.getEndpointId()) : that.getEndpointId() != null)
            return false;
        // Channels compare through List.equals, which needs the same size and pairwise-equal
        // elements in the same order, so the same selections in a different order make two
        // requests unequal.
        return getChannels() != null ? getChannels().equals(that.getChannels()) : that.getChannels() == null;
    }

    @Override
    public int hashCode() {
        // Each null field adds 0. With incident id null, endpoint id "a" (hash 97) and channels
        // null, the result is (0*31+97)*31+0 = 3007.
        int result = getIncidentNetId() != null ? getIncidentNetId().hashCode() : 0;
        result = 31 * result + (getEndpointId() != null ? getEndpointId().hashCode() : 0);
        result = 31 * result + (getChannels() != null ? getChannels().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RequestExternalChannelSelection{" +
                "incidentNetId='" + mIncidentNetId + '\'' +
                ", endpointId='" + mEndpointId + '\'' +
                ", channels='" + mChannels + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RequestExternalChannelSelection;
    }
}
