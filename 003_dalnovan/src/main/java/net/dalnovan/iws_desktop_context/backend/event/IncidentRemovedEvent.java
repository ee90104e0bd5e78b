/*
 * Event carrying an Incident, tagged EventType.IncidentRemovedEvent; with no equals override, two
 * events for the same incident are still unequal.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.Incident;

public class IncidentRemovedEvent implements Event {
    private Incident mIncident;

    public IncidentRemovedEvent(Incident incident) {
        mIncident = incident;
    }

    public Incident getIncident() {
        return mIncident;
    }

    @Override
    public EventType getEventType() {
        return EventType.IncidentRemovedEvent;
    }
}
