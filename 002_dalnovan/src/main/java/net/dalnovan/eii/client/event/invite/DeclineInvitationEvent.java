package net.dalnovan.eii.client.event.invite;

import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

/**
 * Outcome of declining an invitation: its UUID, a success flag, and the error handed to
 * ErrorEvent.
 */
public class DeclineInvitationEvent extends ErrorEvent {
    private final boolean mSuccess;
    private final String mInvitation;

    public DeclineInvitationEvent(final String invitationUuid, final boolean success,
            final Error error) {
        super(error);
        mSuccess = success;
        mInvitation = invitationUuid;
    }

    public String getInvitationUuid() {
        return mInvitation;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
