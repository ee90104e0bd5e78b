/*
 * Pairs a received Invitation with its creation time and a state that starts at PENDING.
 * notifyInvitationEvent advances the state through IncidentInvitationState.onEvent, setState
 * overwrites it without any transition check, and isPending sorts the three PENDING states from
 * the two MISSED ones.
 */
package net.dalnovan.iws_desktop_context.context.invitation;

import net.dalnovan.commons.xml.message.client.Invitation;

///////////////////////////////////////////////////////////////////////////////

public class IncidentInvitation {
    private final long mTime;
    private final Invitation mInvitation;
    private IncidentInvitationState mState = IncidentInvitationState.PENDING;

    ///////////////////////////////////////////////////////////////////////////

    public IncidentInvitation(Invitation invitation) {
        mInvitation = invitation;
        // The time comes from the local clock, in milliseconds, at construction rather than from
        // the invitation itself.
        mTime = System.currentTimeMillis();
    }

    ///////////////////////////////////////////////////////////////////////////

    public long getTime() {
        return mTime;
    }

    ///////////////////////////////////////////////////////////////////////////

    public IncidentInvitationState getState() {
        return mState;
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Set the state of this invitation.
     *
     * This should only really be called by the InvitationManager.
     *
     * @param state the new state
     */
    void setState(IncidentInvitationState state) {
        // No transition rule applies here, so even a MISSED state can be set back to PENDING.
        mState = state;
    }

    ///////////////////////////////////////////////////////////////////////////

    public void notifyInvitationEvent(IncidentInvitationEvent event) {
        // An event that the current state does not handle leaves it unchanged: PENDING with SEEN
        // stays PENDING, while PENDING with TIMED_OUT becomes MISSED_NOT_SEEN.
        mState = mState.onEvent(event);
    }

    ///////////////////////////////////////////////////////////////////////////

    public Invitation getInvitation() {
        return mInvitation;
    }

    ///////////////////////////////////////////////////////////////////////////

    public boolean isPending() {
        switch (mState) {
            case PENDING:
            case PENDING_IGNORED:
            case PENDING_IGNORED_SEEN:
                return true;

            case MISSED_NOT_SEEN:
            case MISSED_SEEN:
                return false;

            default:
                throw new IllegalStateException("Unhandled state: " + mState);
        }
    }
}
