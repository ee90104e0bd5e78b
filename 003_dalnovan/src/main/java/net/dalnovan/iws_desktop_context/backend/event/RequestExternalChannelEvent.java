/*
 * Event asking for external channels for an endpoint within an incident, carrying the incident net
 * id, the endpoint and a list of ChannelSelection entries. Equality and hash cover all three
 * fields with null-safe checks, so two requests match only when endpoint, channel list and net id
 * all match.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.List;

import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.commons.data.Endpoint;

public class RequestExternalChannelEvent implements Event {

    private final Endpoint mEndpoint;
    /**
     * Holds the caller's list itself, not a copy: later changes made through that reference show
     * up in getChannels, equals and hashCode.
     */
    private final List<ChannelSelection> mChannelSelections;
    private final String mIncidentNetId;


    public RequestExternalChannelEvent(String incidentNetId, Endpoint endpoint, List<ChannelSelection> channels) {
        mEndpoint = endpoint;
        mChannelSelections = channels;
        mIncidentNetId = incidentNetId;
    }

    public Endpoint getEndpoint() {
        return mEndpoint;
    }

    public List<ChannelSelection> getChannels() {
        return mChannelSelections;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    @Override
    public EventType getEventType() {
        return EventType.RequestExternalChannelEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RequestExternalChannelEvent that = (RequestExternalChannelEvent) o;

        if (mEndpoint != null ? !mEndpoint.equals(that.mEndpoint) : that.mEndpoint != null) return false;
        // List equality is element by element in order, so the same selections in a different
        // order make the events unequal.
        if (mChannelSelections != null ? !mChannelSelections.equals(that.mChannelSelections) : that.mChannelSelections != null)
            return false;
        return mIncidentNetId != null ? mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId == null;
    }

    @Override
    public int hashCode() {
        // Fields are combined in the order endpoint, channels, net id; with all three null the
        // result is 0, and with only the net id set it is that id's hash alone.
        int result = mEndpoint != null ? mEndpoint.hashCode() : 0;
        result = 31 * result + (mChannelSelections != null ? mChannelSelections.hashCode() : 0);
        result = 31 * result + (mIncidentNetId != null ? mIncidentNetId.hashCode() : 0);
        return result;
    }
}
