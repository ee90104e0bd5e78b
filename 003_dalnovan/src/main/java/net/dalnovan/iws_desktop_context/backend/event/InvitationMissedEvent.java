/*
 * Event holding an incident NetId string, tagged EventType.InvitationMissedEvent. It has the same
 * shape as InvitationCanceledEvent, but the getClass() check keeps the two from ever being equal.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class InvitationMissedEvent implements Event {
    private final String mIncidentNetId;

    public InvitationMissedEvent(String incidentNetId) {
        mIncidentNetId = incidentNetId;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    @Override
    public EventType getEventType() {
        return EventType.InvitationMissedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InvitationMissedEvent that = (InvitationMissedEvent) o;

        // The NetId is compared by content, and null equals only null.
        return mIncidentNetId != null ? mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId == null;
    }

    @Override
    public int hashCode() {
        return mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
    }
}
