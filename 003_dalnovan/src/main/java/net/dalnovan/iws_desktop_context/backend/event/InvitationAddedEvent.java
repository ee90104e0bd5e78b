/*
 * Event carrying an Invitation, tagged EventType.InvitationAddedEvent. Equality and hash rely on
 * Invitation's own equals and hashCode, so their behaviour follows whatever that class defines.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.xml.message.client.Invitation;

public class InvitationAddedEvent implements Event {
    private final Invitation mInvitation;

    public InvitationAddedEvent(Invitation invitation) {
        mInvitation = invitation;
    }

    public Invitation getInvitation() {
        return mInvitation;
    }

    @Override
    public EventType getEventType() {
        return EventType.InvitationAddedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InvitationAddedEvent that = (InvitationAddedEvent) o;

        // A null invitation equals only another event whose invitation is also null.
        return mInvitation != null ? mInvitation.equals(that.mInvitation) : that.mInvitation == null;
    }

    @Override
    public int hashCode() {
        return mInvitation != null ? mInvitation.hashCode() : 0;
    }
}
