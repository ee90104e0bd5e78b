/*
 * Wraps an Incident and is delivered to listeners of EventType.VideoDeviceUnavailableEvent. equals
 * and hashCode delegate to the incident and treat two null incidents as equal.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.Incident;

/**
 * Event telling that a video device is unavailable for a specific incident.
 */
public class VideoDeviceUnavailableEvent implements Event {

    /**
     * The constructor does not check for null; the equality methods below handle that case.
     */
    private final Incident mIncident;

    //-----------------------------------------------------------------------------------
    public VideoDeviceUnavailableEvent(Incident incident) {
        mIncident = incident;
    }

    //-----------------------------------------------------------------------------------
    public Incident getIncident() {
        return mIncident;
    }

    @Override
    public EventType getEventType() {
        return EventType.VideoDeviceUnavailableEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoDeviceUnavailableEvent that = (VideoDeviceUnavailableEvent) o;

        // A null incident equals only another null incident.
        return mIncident != null ? mIncident.equals(that.mIncident) : that.mIncident == null;

    }

    @Override
    public int hashCode() {
        // A null incident hashes to 0, matching the null case in equals.
        return mIncident != null ? mIncident.hashCode() : 0;
    }
}
