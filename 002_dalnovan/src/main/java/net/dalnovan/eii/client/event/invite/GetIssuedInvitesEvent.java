package net.dalnovan.eii.client.event.invite;

import java.util.List;

import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

/**
 * Issued invitations and an error. The list is stored as passed, so null or later changes show
 * through the getter.
 */
public class GetIssuedInvitesEvent extends ErrorEvent {
    private final List<Invitation> mInvitations;

    public GetIssuedInvitesEvent(final List<Invitation> invitations, final Error error) {
        super(error);
        mInvitations = invitations;
    }

    public List<Invitation> getInvitations() {
        return mInvitations;
    }
}
