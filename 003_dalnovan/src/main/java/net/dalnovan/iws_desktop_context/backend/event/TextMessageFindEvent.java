/*
 * Immutable event naming one incident net id; two events are equal exactly when their net ids are
 * equal or both null.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class TextMessageFindEvent implements Event {

    private final String mIncidentNetId;

    public TextMessageFindEvent(String incidentNetId) {
        mIncidentNetId = incidentNetId;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    @Override
    public EventType getEventType() {
        return EventType.TextMessageFindEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextMessageFindEvent that = (TextMessageFindEvent) o;

        return mIncidentNetId != null ? mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId == null;
    }

    @Override
    public int hashCode() {
        // Hash is the net id's own hash, or 0 for null, matching equals.
        return mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
    }
}
