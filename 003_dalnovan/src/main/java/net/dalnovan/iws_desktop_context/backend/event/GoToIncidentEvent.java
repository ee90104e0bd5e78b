/*
 * Event naming an incident by its NetId string, tagged EventType.GoToIncidentEvent; with no equals
 * override, instances compare by identity.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class GoToIncidentEvent implements Event {
    private final String mIncidentNetId;

    public GoToIncidentEvent(String incidentNetId) {
        mIncidentNetId = incidentNetId;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    @Override
    public EventType getEventType() {
        return EventType.GoToIncidentEvent;
    }
}
