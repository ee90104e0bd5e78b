/*
 * Event carrying an Incident, tagged EventType.IncidentAddedEvent, with equality inherited from
 * identity. The field is not final, but nothing here reassigns it.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.Incident;

public class IncidentAddedEvent implements Event {
    private Incident mIncident;

    public IncidentAddedEvent(Incident incident) {
        mIncident = incident;
    }

    public Incident getIncident() {
        return mIncident;
    }

    @Override
    public EventType getEventType() {
        return EventType.IncidentAddedEvent;
    }
}
