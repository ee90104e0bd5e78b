/*
 * Declares queries over tracked invitations, filtered by state or pending status, plus clearing
 * unseen ones, counting unseen missed ones and removing a missed one by its sid.
 */
package net.dalnovan.iws_desktop_context.context.invitation;

import java.util.List;

import net.dalnovan.commons.xml.message.client.Invitation;

///////////////////////////////////////////////////////////////////////////////

public interface InvitationManager  {


    public List<IncidentInvitation> getPendingIncidents();

    public List<Invitation> getOutstandingInvitations();

    public List<Invitation> getInvitations(IncidentInvitationState... states);

    public void clearUnseenInvitations();

    public int unseenMissedCount();

    public void removeMissed(String sid);

}
