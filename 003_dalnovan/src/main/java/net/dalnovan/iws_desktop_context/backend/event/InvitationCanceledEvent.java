/*
 * Event holding an incident NetId string, tagged EventType.InvitationCanceledEvent; equality and
 * hash follow that string.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class InvitationCanceledEvent implements Event {
    private final String mIncidentNetId;

    public InvitationCanceledEvent(String incidentNetId) {
        mIncidentNetId = incidentNetId;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    @Override
    public EventType getEventType() {
        return EventType.InvitationCanceledEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InvitationCanceledEvent that = (InvitationCanceledEvent) o;

        // Strings compare by content, so two events built from separately created but identical
        // NetId strings are equal.
        return mIncidentNetId != null ? mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId == null;
    }

    @Override
    public int hashCode() {
        // A null NetId hashes to 0, matching the null case in equals.
        return mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
    }
}
