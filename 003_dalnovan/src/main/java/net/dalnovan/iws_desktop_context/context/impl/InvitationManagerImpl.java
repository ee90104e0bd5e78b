/*
 * Keeps the invitations to incidents that this client has received, keyed by incident net id, and
 * turns user actions and server notifications into state changes and events. Each method is
 * synchronized on the instance, so the plain HashMap is only read or changed under that lock.
 * Accept, reject and block remove the entry and call the session's incident manager. Ignore, miss
 * and cancel only pass an event to the IncidentInvitation, which keeps the entry for listing until
 * removeMissed or stop() drops it.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.iws_desktop_context.backend.event.InvitationActedUponEvent;
import net.dalnovan.iws_desktop_context.backend.event.InvitationAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.InvitationCanceledEvent;
import net.dalnovan.iws_desktop_context.backend.event.InvitationMissedEvent;
import net.dalnovan.iws_desktop_context.backend.event.InvitationRemoveMissedEvent;
import net.dalnovan.iws_desktop_context.backend.event.InvitationSeenEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitation;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitationEvent;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitationState;
import net.dalnovan.iws_desktop_context.context.invitation.InvitationManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InvitationManagerImpl implements InvitationManager {

    private static final Log LOGGER = LogFactory.getLog(InvitationManager.class);

    private final EventHandler mEventHandler;
    /**
     * Keyed by incident net id. An invitation with no incident is never stored, and a second
     * invitation for the same id replaces the first along with its state.
     */
    private final Map<String, IncidentInvitation> mInvitations = new HashMap<>();

    public InvitationManagerImpl(EventHandler eventHandler) {
        this.mEventHandler = eventHandler;
    }

    public synchronized void stop() {
        mInvitations.clear();
    }

    @Override
    public synchronized List<IncidentInvitation> getPendingIncidents() {
        return new ArrayList<>(mInvitations.values());
    }

    @Override
    public synchronized List<Invitation> getOutstandingInvitations() {
        return getInvitations(
                IncidentInvitationState.PENDING,
                IncidentInvitationState.PENDING_IGNORED,
                IncidentInvitationState.PENDING_IGNORED_SEEN);
    }

    @Override
    public synchronized List<Invitation> getInvitations(IncidentInvitationState... states){
        return mInvitations.values()
                .stream()
                .filter(i -> {
                    for (IncidentInvitationState state : states) {
                        if (i.getState() == state) return true;
                    }
                    return false;
                })
                .map(IncidentInvitation::getInvitation)
                .collect(Collectors.toList());

    }

    @Override
    public synchronized void clearUnseenInvitations() {
        for(Map.Entry<String, IncidentInvitation> entry : mInvitations.entrySet()) {
            entry.getValue().notifyInvitationEvent(IncidentInvitationEvent.SEEN);
        }
        mEventHandler.sendEvent(new InvitationSeenEvent());
    }

    @Override
    public synchronized int unseenMissedCount() {
        int count = 0;

        for(Map.Entry<String, IncidentInvitation> entry : mInvitations.entrySet()) {
            if (entry.getValue().getState() == IncidentInvitationState.MISSED_NOT_SEEN) {
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized void removeMissed(String incidentNetId) {
        mInvitations.remove(incidentNetId);
        this.mEventHandler.sendEvent(new InvitationRemoveMissedEvent());
    }

    public synchronized void acceptInvite(EPSession session, Invitation invitation) {
        LOGGER.debug("Accepting invite to: " + invitation.getIncident().getIncidentNetId());
        try {
            // The entry is dropped only after the server call succeeds. If the call fails, it is
            // kept and no ACCEPTED event is sent. Reject and block drop it before the call.
            session.getIncidentManager().acceptInvite(invitation);
            mInvitations.remove(invitation.getIncident().getIncidentNetId());
        } catch (ServiceException e) {
            LOGGER.error("Unable to accept invite to: " + invitation.toString(), e);
            return;
        }
        mEventHandler.sendEvent(new InvitationActedUponEvent(invitation.getIncident().getIncidentNetId(), InvitationActedUponEvent.Action.ACCEPTED));
    }

    public synchronized void rejectInvite(EPSession session, Invitation invitation) {
        LOGGER.debug("Rejecting invite to: " + invitation.getIncident().getIncidentNetId());
        try {
            mInvitations.remove(invitation.getIncident().getIncidentNetId());
            session.getIncidentManager().rejectInvite(invitation);
        } catch (ServiceException e) {
            LOGGER.error("Unable to reject invite to: " + invitation.toString(), e);
        }
        // REJECTED is sent whether or not the server call succeeded.
        mEventHandler.sendEvent(new InvitationActedUponEvent(invitation.getIncident().getIncidentNetId(), InvitationActedUponEvent.Action.REJECTED));
    }

    public synchronized void blockInvite(EPSession session, Invitation invitation) {
        LOGGER.debug("Blocking invite to: " + invitation.getIncident().getIncidentNetId());
        try {
            mInvitations.remove(invitation.getIncident().getIncidentNetId());
            session.getIncidentManager().blockInvite(invitation);
        } catch (ServiceException e) {
            LOGGER.error("Unable to block invite to: " + invitation.toString(), e);
        }
        mEventHandler.sendEvent(new InvitationActedUponEvent(invitation.getIncident().getIncidentNetId(), InvitationActedUponEvent.Action.BLOCKED));
    }

    /**
     * The local state moves to ignored before the server call, and the entry stays in the map.
     * IGNORED is sent even if the call fails or no entry exists.
     */
    public synchronized void ignoreInvite(EPSession session, Invitation invitation) {
        IncidentInvitation inv = mInvitations.get(invitation.getIncident().getIncidentNetId());
        if(inv != null)
            inv.notifyInvitationEvent(IncidentInvitationEvent.IGNORE);
        try {
            session.getIncidentManager().ignoreInvite(invitation);
        } catch (ServiceException e) {
            LOGGER.error("Unable to ignore invite to: " + invitation.toString(), e);
        }
        mEventHandler.sendEvent(new InvitationActedUponEvent(invitation.getIncident().getIncidentNetId(), InvitationActedUponEvent.Action.IGNORED));
    }

    /**
     * Marks a still-pending invitation as timed out. Unlike onMissedInvite, it sends no event for
     * an unknown id or for an invitation that is no longer pending.
     */
    public synchronized void removeOutstandingInvitation(String incidentNetId) {
        IncidentInvitation invitation = mInvitations.get(incidentNetId);
        if (invitation != null && invitation.isPending()) {
            LOGGER.debug("Assuming a missed invitation to: " + incidentNetId);
            invitation.notifyInvitationEvent(IncidentInvitationEvent.TIMED_OUT);
            mEventHandler.sendEvent(new InvitationMissedEvent(incidentNetId));
        }
    }

    /**
     * An invitation without an incident is not stored, yet InvitationAddedEvent is still sent for
     * it.
     */
    public synchronized void onInvite(Invitation invitation) {
        if(invitation.getIncident() != null)
            mInvitations.put( invitation.getIncident().getIncidentNetId(), new IncidentInvitation(invitation));
        mEventHandler.sendEvent(new InvitationAddedEvent(invitation));
        LOGGER.debug("Received a new invitation: "+ invitation);
    }

    /**
     * InvitationMissedEvent is sent even when the id is unknown, so listeners hear of misses for
     * invitations never stored.
     */
    public synchronized void onMissedInvite(String incidentNetId) {
        IncidentInvitation invitation = mInvitations.get(incidentNetId);
        if (invitation != null) {
            invitation.notifyInvitationEvent(IncidentInvitationEvent.TIMED_OUT);
        }
        mEventHandler.sendEvent(new InvitationMissedEvent(incidentNetId));
        LOGGER.debug("Missed an invitation to: " + incidentNetId);
    }

    /**
     * A remote cancel is recorded with the same TIMED_OUT event as a miss, so only the event type
     * sent here tells the two apart.
     */
    public synchronized void onCanceledInvite(String incidentNetId) {
        IncidentInvitation invitation = mInvitations.get(incidentNetId);
        if (invitation != null) {
            invitation.notifyInvitationEvent(IncidentInvitationEvent.TIMED_OUT);
        }
        mEventHandler.sendEvent(new InvitationCanceledEvent(incidentNetId));
        LOGGER.debug("An invite to the following incident was canceled remotely: " + incidentNetId);
    }

}
