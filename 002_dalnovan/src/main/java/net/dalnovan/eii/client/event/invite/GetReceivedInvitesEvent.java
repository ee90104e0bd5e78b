package net.dalnovan.eii.client.event.invite;

import java.util.List;

import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class GetReceivedInvitesEvent extends ErrorEvent {
    private final List<Invitation> mCurrentInvitations;
    private final List<Invitation> mPreviousInvitations;

    public GetReceivedInvitesEvent(final List<Invitation> currentInvitations,
            final List<Invitation> previousInvitation,
            final Error error) {
        super(error);
        mCurrentInvitations = currentInvitations;
        mPreviousInvitations = previousInvitation;
    }

    /**
     * This returns the current list; the previous list is only reachable through
     * getPreviousInvitations.
     */
    public List<Invitation> getInvitations() {
        return mCurrentInvitations;
    }

    public List<Invitation> getPreviousInvitations() {
        return mPreviousInvitations;
    }
}
