/*
 * Pairs an Invitation with the Error that the ErrorEvent base keeps. The invitation reference is
 * returned unchanged by getInvitation.
 */
package net.dalnovan.eii.client.event.invite;

import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class InviteEntityEvent extends ErrorEvent {
    private final Invitation mInvitation;

    public InviteEntityEvent(final Invitation invitation, final Error error) {
        super(error);
        mInvitation = invitation;
    }

    public Invitation getInvitation() {
        return mInvitation;
    }
}
