/*
 * Keeps a map of received invitation records and persists the ids of dismissed ("remembered")
 * invitations in settings. Each record joins a pending invite from the client session with its
 * collaboration and inviter identity. Every event-bus handler (push notifications, invite
 * mutations and lookup responses) funnels into refresh, which rebuilds the map and posts
 * InvitationsChangedEvent. Records marked MISSED survive refresh after the server drops the
 * invite. getInvitations and hasUnseenInvitations consider only MISSED and PENDING records.
 */
package net.dalnovan.iws.invitation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.event.GetEntityEvent;
import net.dalnovan.eii.client.event.GetIdentityEvent;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationEvent;
import net.dalnovan.eii.client.event.invite.AcceptInvitationEvent;
import net.dalnovan.eii.client.event.invite.DeclineInvitationEvent;
import net.dalnovan.eii.client.event.invite.GetReceivedInvitesEvent;
import net.dalnovan.eii.client.event.invite.UninviteEntityEvent;
import net.dalnovan.iws.app.ApplicationContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles the EII invitations and tracks which of them have been remembered.
 */
public class InvitationManager {
    private static final Logger logger = LogManager.getLogger(InvitationManager.class);

    /**
     * Ids the user dismissed. The set is seeded from settings in the constructor and written back
     * to settings whenever it changes.
     */
    private final Set<String> rememberedUuids = new HashSet<>();
    /**
     * Keyed by invitation uuid. Entries are added only by refresh and removed by refresh or
     * removeInvitation.
     */
    private final Map<String, InvitationRecord> records = new ConcurrentHashMap<>();
    private final ApplicationContext host;
    private final EventBus eventBus;
    /**
     * Stays true until the first error-free GetReceivedInvitesEvent. While it is true, refresh
     * never prunes remembered ids, so ids loaded from settings survive until the server list has
     * arrived.
     */
    private boolean awaitingInitialLoad = true;

    public InvitationManager(ApplicationContext host, EventBus eventBus) {
        this.host = host;
        this.eventBus = eventBus;
        this.eventBus.register(this);

        rememberedUuids.addAll(host.getSettings().getRememberedUuids());
    }

    /**
     * Synchronized so that overlapping handler calls cannot interleave the add, prune and
     * remembered-cleanup passes.
     */
    public final synchronized void refresh() {
        var s = host.getClientSession();
        // Without a session there is nothing to load, and no change event is posted.
        if (s == null) return;

        var invitations = s.getCollaborationsManager().getPendingReceivedInvites();
        for(var i : invitations) {
            var c = host.getClientSession().getCollaborationsManager().getCollaboration(i.getCollaborationUuid());
            // Invites whose collaboration or inviter identity is not yet known locally are
            // skipped. The GetCollaboration, GetIdentity and GetEntity handlers call refresh again
            // when those details arrive.
            if(c != null) {
                Optional<Identity> p = Optional.empty();

                var rp = host.getClientSession().getIdentityManager().getEntity(i.getInviterUuid());
                if(rp != null) {
                    p = rp.getIdentity();
                }

                if(!p.isEmpty()) {
                    var identity = p.get();
                    // computeIfAbsent leaves an existing record untouched, so its status, notified
                    // flag and listener survive repeated refreshes. Only new records read the
                    // remembered set.
                    records.computeIfAbsent(i.getUuid(), e -> new InvitationRecord(i, c, identity, rememberedUuids.contains(i.getUuid())));
                }
            }
        }

        // Remove the invitations that have been removed, or closed.
        final List<InvitationRecord> removeList = new ArrayList<>(1);
        // The second pass drops records whose uuid is no longer in the pending list, but it keeps
        // MISSED records.
        for(var r : records.values()) {
            if(r.getStatus() == InvitationStatus.MISSED) {
                // Keep them around, they can always remember.
                continue;
            }
            boolean found = false;
            for(var i : invitations) {
                if(i.getUuid().equals(r.getInvitation().getUuid())) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                removeList.add(r);
            }
        }

        // Removal is deferred to this separate list rather than done while iterating over the
        // map's values.
        for(var r : removeList) {
            records.remove(r.getInvitation().getUuid());
        }

        // Remove remembered invitations that have been... Uninvited.
        var removed = rememberedUuids.removeIf(s2 -> {
            for(var i : invitations) {
                if(i.getUuid().equals(s2)) {
                    return false;
                }
            }

            // An id that is still pending is kept, and an absent id is dropped only after the
            // initial load. Example: settings hold A and B and the server lists only A. Before the
            // first load both stay; afterwards B is removed and settings are rewritten with [A].
            return !awaitingInitialLoad;
        });

        // If anything got removed, set the settings to reflect that change.
        if(removed) {
            // Settings receive a new list built from the set, not the set itself.
            host.getSettings().setRememberedUuids(new ArrayList<>(rememberedUuids));
        }

        // Posted on every refresh that has a session, even when nothing changed.
        eventBus.post(new InvitationsChangedEvent());
    }

    /**
     * Mark the target invitation as "remembered".
     * @param inviteUuid The invitation to remember.
     */
    public final void dismissInvitation(final String inviteUuid) {
        // Works for uuids that have no record yet; refresh reads the set when it later creates the
        // record.
        rememberedUuids.add(inviteUuid);
        records.computeIfPresent(inviteUuid, (k, v) -> {
            v.setRemembered(true);
            return v;
        });
        // Persists the whole set each time, not just the new id.
        host.getSettings().setRememberedUuids(new ArrayList<>(rememberedUuids));

        eventBus.post(new InvitationsChangedEvent());
    }

    /**
     * Remove the target invitation record.
     * @param inviteUuid The invitation to remove.
     */
    public final void removeInvitation(final String inviteUuid) {
        // Posts only if a record was present. A later refresh recreates the record if the invite
        // is still pending.
        if(records.remove(inviteUuid) != null) {
            eventBus.post(new InvitationsChangedEvent());

        }
    }

    /**
     * Get a list of missed as well as
     * current pending invitations.
     * @return List of InvitationRecords.
     */
    public final List<InvitationRecord> getInvitations() {
        // ACCEPTED and DECLINED records are left out. The result is a new list, so changing it
        // does not touch the map.
        return records.values().stream()
                .filter(i -> i.getStatus() == InvitationStatus.MISSED || i.getStatus() == InvitationStatus.PENDING)
                .collect(Collectors.toList());
    }

    /**
     * Mark invitations as notified.
     */
    public final void markInvitationsSeen() {
        // Marks every record, including ACCEPTED and DECLINED ones, then posts a single change
        // event.
        for(var r : records.values()) {
            r.setNotified(true);
        }
        eventBus.post(new InvitationsChangedEvent());
    }

    /**
     * @return True once the received invitations were loaded from the server
     */
    public final boolean isLoaded() {
        return !awaitingInitialLoad;
    }

    /**
     * Checks if there are any unseen invitation records.
     * @return True if unseen invitations exist, false otherwise.
     */
    public final boolean hasUnseenInvitations() {
        // Uses the same status filter as getInvitations, so the notified flag on ACCEPTED or
        // DECLINED records is ignored.
        return records.values().stream().anyMatch(i -> !i.isNotified() &&
                (i.getStatus() == InvitationStatus.PENDING || i.getStatus() == InvitationStatus.MISSED));
    }

    @Subscribe
    public void onPushNotification(final PushNotificationEvent event) {
        final var action = event.getPushNotification().getAction();
        var iuid = event.getPushNotification().getDetails().getInvitationUuid();
        // Notifications without an invitation uuid are ignored before the action is examined.
        if(iuid == null) return;

        // Actions not listed here have no effect.
        switch(action) {
            case ACCEPT:
                // The status is set before refresh, and refresh then drops the record once the
                // invite is absent from the pending list.
                records.computeIfPresent(iuid, (k, v) -> {
                    v.setStatus(InvitationStatus.ACCEPTED);
                    return v;
                });

                refresh();
                break;
            case INVITE:
                logger.debug("Getting invitations on action: " + action);
                refresh();

                break;
            case DECLINE:
                logger.debug("Cancelling invitation push on action: " + action);
                records.computeIfPresent(iuid, (k, v) -> {
                    v.setStatus(InvitationStatus.DECLINED);
                    return v;
                });

                refresh();
                break;
            case UNINVITE:
                // MISSED shields the record from refresh's pruning, so an uninvited invitation
                // stays listed until removeInvitation is called.
                records.computeIfPresent(iuid, (k, v) -> {
                    v.setStatus(InvitationStatus.MISSED);
                    return v;
                });

                refresh();
                break;
        }
    }


    /*
        Mutation events, regather the invitations if anything happens.
     */
    @Subscribe
    public void onGetReceivedInvitations(final GetReceivedInvitesEvent event) {
        if(!event.hasError()) {
            // Cleared before refresh so that this same refresh already prunes stale remembered
            // ids.
            awaitingInitialLoad = false;
            refresh();
        }
    }

    @Subscribe
    public void onAcceptInvitation(final AcceptInvitationEvent event) {
        // Failed accepts leave the records as they are.
        if(event.isSuccess()) {
            refresh();
        }
    }

    @Subscribe
    public void onRejectInvitation(final DeclineInvitationEvent event) {
        if(event.isSuccess()) {
            refresh();
        }
    }

    @Subscribe
    public void onUninviteEntityEvent(final UninviteEntityEvent event) {
        // Refreshes whatever the outcome, unlike the accept and decline handlers.
        refresh();
    }

    /*
        Response events, regather the invitations if new details are present.
     */
    @Subscribe
    public void onGetCollaboration(final GetCollaborationEvent event) {
        // Lookup responses may complete a record that refresh skipped for lack of a collaboration
        // or identity.
        if(event.hasError()) return;

        refresh();
    }

    @Subscribe
    public void onGetIdentityEvent(final GetIdentityEvent event) {
        if(event.hasError()) return;

        refresh();
    }

    @Subscribe
    public void onGetEntityEvent(final GetEntityEvent event) {
        if(event.hasError()) return;

        refresh();
    }

}
