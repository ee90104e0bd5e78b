package net.dalnovan.iws.invitation;

/**
 * Listens for changes within the Invitation.
 */
public interface InvitationListener {

    /**
     * Called by InvitationRecord.setStatus after the new status is stored.
     */
    void onChanged();

}
