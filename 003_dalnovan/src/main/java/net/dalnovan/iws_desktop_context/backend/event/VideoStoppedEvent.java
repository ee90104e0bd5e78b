/*
 * Identifies a stopped video by an endpoint id and an incident id, both plain strings, and is
 * delivered as EventType.VideoStoppedEvent. Two events are equal only when both ids match, with
 * null matching null. The hash combines both ids in the same order that equals checks them.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class VideoStoppedEvent implements Event {

    private final String mEndpointId;
    private final String mIncidentId;

    //-----------------------------------------------------------------------------------
    public VideoStoppedEvent(String endpointId, String incidentId) {
        mEndpointId = endpointId;
        mIncidentId = incidentId;
    }

    //-----------------------------------------------------------------------------------
    public String getEndpointId() {
        return mEndpointId;
    }

    //-----------------------------------------------------------------------------------
    public String getIncidentId() {
        return mIncidentId;
    }

    @Override
    public EventType getEventType() {
        return EventType.VideoStoppedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoStoppedEvent that = (VideoStoppedEvent) o;

        // The endpoint ids must match, with null matching null, before the incident ids are
        // compared.
        if (mEndpointId != null ? !mEndpointId.equals(that.mEndpointId) : that.mEndpointId != null) return false;
        return mIncidentId != null ? mIncidentId.equals(that.mIncidentId) : that.mIncidentId == null;

    }

    @Override
    public int hashCode() {
        int result = mEndpointId != null ? mEndpointId.hashCode() : 0;
        // For example, a null endpoint id and a null incident id give 31 * 0 + 0 = 0.
        result = 31 * result + (mIncidentId != null ? mIncidentId.hashCode() : 0);
        return result;
    }
}
