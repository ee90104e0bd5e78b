/*
 * Event with no payload, tagged EventType.InvitationRemoveMissedEvent; instances compare by
 * identity.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class InvitationRemoveMissedEvent implements Event {
    @Override
    public EventType getEventType() {
        return EventType.InvitationRemoveMissedEvent;
    }
}
