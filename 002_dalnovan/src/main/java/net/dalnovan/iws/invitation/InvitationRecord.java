/*
 * Pairs a received invitation with its collaboration and inviter identity, plus local UI state:
 * remembered, notified and status. Status changes are announced to one optional listener; the
 * other setters do not notify it.
 */
package net.dalnovan.iws.invitation;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Invitation;

public class InvitationRecord {
    private final Invitation invitation;
    private final Collaboration collaboration;
    private final Identity identity;
    private boolean remembered;
    private boolean notified = false;

    private InvitationListener listener;
    private InvitationStatus status;

    public InvitationRecord(Invitation invitation, Collaboration collaboration, Identity identity, boolean remembered) {
        this.invitation = invitation;
        this.collaboration = collaboration;
        this.identity = identity;
        this.remembered = remembered;
        // Every record starts as PENDING; only setStatus changes it afterwards.
        status = InvitationStatus.PENDING;
    }

    public final Collaboration getCollaboration() {
        return collaboration;
    }

    public final Identity getIdentity() {
        return identity;
    }

    public final Invitation getInvitation() {
        return invitation;
    }

    public final boolean isRemembered() {
        return remembered;
    }

    public final void setRemembered(boolean r) {
        this.remembered = true;
    }

    public final InvitationStatus getStatus() {
        return status;
    }

    /**
     * Assigns first and notifies afterwards, so the listener already sees the new status.
     */
    public final void setStatus(InvitationStatus status) {
        this.status = status;
        // Only one listener is kept; a new one replaces the old, and with none set, status changes
        // go unannounced.
        if(listener != null) {
            listener.onChanged();
        }
    }

    public final void setListener(InvitationListener invitationListener) {
        this.listener = invitationListener;
    }

    public final boolean isNotified() {
        return notified;
    }

    public final void setNotified(boolean r) {
        this.notified = true;
    }


}
