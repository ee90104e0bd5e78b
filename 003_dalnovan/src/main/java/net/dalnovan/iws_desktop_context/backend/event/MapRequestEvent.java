/*
 * Event holding an incident NetId string, tagged EventType.MapRequestEvent; with no equals
 * override, instances compare by identity.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class MapRequestEvent implements Event {
    private String mIncidentNetId;

    public MapRequestEvent(String incidentNetId) {
        mIncidentNetId = incidentNetId;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    @Override
    public EventType getEventType() {
        return EventType.MapRequestEvent;
    }
}
