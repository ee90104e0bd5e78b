/*
 * Immutable event wrapping one Incident; equality and hash rest on that incident alone, read
 * through getIncident.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

import net.dalnovan.commons.data.Incident;

public class TextMessageSeenEvent implements Event {

    private final Incident mIncident;

    public TextMessageSeenEvent(Incident incident) {
        mIncident = incident;
    }

    public Incident getIncident() {
        return mIncident;
    }

    @Override
    public EventType getEventType() {
        return EventType.TextMessageSeenEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TextMessageSeenEvent that = (TextMessageSeenEvent) o;
        // Objects.equals handles nulls on both sides, so two null incidents compare equal.
        return Objects.equals(getIncident(), that.getIncident());
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the incident in an array, so the result is 31 plus the incident's
        // hash, or 31 when it is null.
        return Objects.hash(getIncident());
    }
}
