/*
 * Stateless event with no payload; only its ShowPendingInvitationsEvent type distinguishes it.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class ShowPendingInvitationsEvent implements Event {

    @Override
    public EventType getEventType() {
        return EventType.ShowPendingInvitationsEvent;
    }
}
