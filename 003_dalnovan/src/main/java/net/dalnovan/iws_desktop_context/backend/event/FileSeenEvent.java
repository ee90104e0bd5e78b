/*
 * Event carrying an Incident, tagged EventType.FileSeenEvent; equality and hash depend only on
 * that incident.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

import net.dalnovan.commons.data.Incident;

public class FileSeenEvent implements Event {

    private final Incident mIncident;

    public FileSeenEvent(Incident incident) {
        mIncident = incident;
    }

    public Incident getIncident() {
        return mIncident;
    }

    @Override
    public EventType getEventType() {
        return EventType.FileSeenEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileSeenEvent that = (FileSeenEvent) o;
        // Objects.equals treats two null incidents as equal and otherwise calls the incident's
        // equals.
        return Objects.equals(getIncident(), that.getIncident());
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the incident in an array, giving 31 plus the incident hash, or 31
        // when it is null.
        return Objects.hash(getIncident());
    }
}
