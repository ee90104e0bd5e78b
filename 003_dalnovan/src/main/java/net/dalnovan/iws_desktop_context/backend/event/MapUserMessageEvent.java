/*
 * Immutable event bundling an incident net id with a title and message text, all stored as passed
 * with no null checks; without equals or hashCode overrides, instances compare by identity.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class MapUserMessageEvent implements Event {

    private final String mIncidentNetId;
    private final String mTitle;
    private final String mMessage;

    public MapUserMessageEvent(String incidentNetId, String title, String message) {
        mIncidentNetId = incidentNetId;
        mTitle = title;
        mMessage = message;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public EventType getEventType() {
        return EventType.MapUserMessageEvent;
    }
}
