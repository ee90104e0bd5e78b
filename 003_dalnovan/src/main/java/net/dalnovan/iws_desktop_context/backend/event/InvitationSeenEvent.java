/*
 * Event with no payload, tagged EventType.InvitationSeenEvent; instances compare by identity.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class InvitationSeenEvent implements Event {
    @Override
    public EventType getEventType() {
        return EventType.InvitationSeenEvent;
    }
}
