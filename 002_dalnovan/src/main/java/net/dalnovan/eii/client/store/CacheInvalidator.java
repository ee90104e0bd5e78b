/*
 * Turns server push notifications into cache invalidations: each category and action picks which
 * CacheNetworkState entries to mark stale, and some actions also delete local DataStore records.
 * Marking a CacheState invalid only bumps its target token; refetching happens later, when callers
 * run onNeedsFetch. Category and action pairs without a case are logged as warnings, while a few
 * categories are ignored on purpose.
 */
package net.dalnovan.eii.client.store;

import net.dalnovan.eii.client.NotificationsListener;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushNotification;
import net.dalnovan.eii.client.data.SelectorItem;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheInvalidator implements NotificationsListener {
    private static final Logger LOG = LoggerFactory.getLogger(CacheInvalidator.class);

    private final CacheNetworkState mCacheNetworkState;
    private final DataStore mDataStore;

    public CacheInvalidator(DataStore dataStore, CacheNetworkState cacheNetworkState) {
        mDataStore = dataStore;
        mCacheNetworkState = cacheNetworkState;
    }

    @Override
    public void onNotification(PushNotification pushNotification) {
        // The default label comes first, but Java still takes it only when no case matches.
        // RESOURCE shares the identity handling.
        switch (pushNotification.getCategory()) {
            default:
                logUnhandledPush(pushNotification);
                break;
            case IDENTITY:
            case RESOURCE:
                handleIdentity(pushNotification);
                break;
            case COLLAB_MEDIA:
                handleCollabMedia(pushNotification);
                break;
            case COLLAB_MEMBER:
                handleCollabMember(pushNotification);
                break;
            case COLLABORATION:
                handleCollaboration(pushNotification);
                break;
            case ORGANIZATION:
                handleOrganization(pushNotification);
                break;
            case SELECTOR:
                handleSelector(pushNotification);
                break;

            case DEVICE:
            case PRESENCE:
            case INVITATION:
            case COLLAB_MEMBER_REQUEST:
                // Nothing to invalidate for these
                break;
            case COLLABS_LIMITED:
                handleCollabsLimited(pushNotification);
                break;

            case TALKGROUP:
                handleTalkgroup(pushNotification);
                break;
        }
    }

    private void handleIdentity(PushNotification pushNotification) {
        String collabUuid = pushNotification.getDetails().getCollaborationUuid();
        switch (pushNotification.getAction()) {
            default:
                logUnhandledPush(pushNotification);
                break;
            // Removes the collaboration's local record, media and datagrams before invalidating
            // the shared lists.
            case REMOVE:    // Clear everything
                mDataStore.removeCollaboration(collabUuid);
                mDataStore.removeAllCollaborationMedia(collabUuid);
                mDataStore.removeDatagrams(collabUuid);
                invalidateAllForCollab(collabUuid);
                break;
            case INVITE:
            case UNINVITE:
            case DECLINE:
            case ACCEPT:
            case ADD:
                invalidateAllForCollab(collabUuid);
                break;
            // Publishing invalidates the identity named by the entity uuid and both selector
            // roots, but not the collaboration lists.
            case PUBLISH:
                mCacheNetworkState.getIdentity(pushNotification.getDetails().getEntityUuid()).invalidate();
                mCacheNetworkState.getResourceRoot().invalidate();
                mCacheNetworkState.getSelectorRoot().invalidate();
                break;
        }
    }

    private void handleCollabMedia(PushNotification pushNotification) {
        String collabUuid = pushNotification.getDetails().getCollaborationUuid();
        // Without a collaboration uuid, nothing is invalidated and nothing is logged.
        if (collabUuid != null) {
            switch (pushNotification.getAction()) {
                default:
                    logUnhandledPush(pushNotification);
                    break;
                case REMOVE:
                    // A single known media item is dropped locally with no refetch. Without its
                    // uuid, the whole media list is marked stale instead.
                    if (pushNotification.getDetails().getMediaUuid() != null) {
                        mDataStore.removeCollaborationMedia(collabUuid, pushNotification.getDetails().getMediaUuid());
                    } else {
                        mCacheNetworkState.getMedia(collabUuid).invalidate();
                    }
                    break;
                case ADD:
                    // Besides the media list, both datagram cursors are marked stale: text and
                    // events, the only subtypes getDatagram accepts.
                    mCacheNetworkState.getMedia(collabUuid).invalidate();
                    mCacheNetworkState.getDatagram(collabUuid, Media.Subtype.TXTMSG).invalidate();
                    mCacheNetworkState.getDatagram(collabUuid, Media.Subtype.EVENTS).invalidate();
                    break;
                case UPDATE:
                    mCacheNetworkState.getMedia(collabUuid).invalidate();
                    break;
                case UPDATESSRC:
                    LOG.debug(pushNotification.getAction().toString());
                    // SSRC state is kept per media item, so without a media uuid there is nothing
                    // to invalidate.
                    if (pushNotification.getDetails().getMediaUuid()!=null) {
                        mCacheNetworkState.getMediaSsrc(pushNotification.getDetails().getMediaUuid()).invalidate();
                    }
                    break;
            }
        }
    }

    private void handleCollabMember(PushNotification pushNotification) {
        String collabUuid = pushNotification.getDetails().getCollaborationUuid();
        if (collabUuid != null) {
            switch (pushNotification.getAction()) {
                default:
                    logUnhandledPush(pushNotification);
                    break;
                case REMOVE:
                case ADD:
                case UPDATE:
                    // Membership changes refresh the issued invites and the member list, then the
                    // SSRC state of every media item the data store already holds for the
                    // collaboration.
                    mCacheNetworkState.getIssuedInvites().invalidate();
                    mCacheNetworkState.getMembers(collabUuid).invalidate();
                    mDataStore.getCollaborationMedia(collabUuid).forEach(item ->
                            mCacheNetworkState.getMediaSsrc(item.getUuid()).invalidate());
                    break;
                case INVITE:
                case UNINVITE:
                    // Invites change the members and issued invites, but not the media SSRC
                    // states.
                    mCacheNetworkState.getIssuedInvites().invalidate();
                    mCacheNetworkState.getMembers(collabUuid).invalidate();
                    break;
            }
        }
    }

    private void handleCollaboration(PushNotification pushNotification) {
        String tickleCollab = pushNotification.getDetails().getCollaborationUuid();
        switch (pushNotification.getAction()) {
            default:
                logUnhandledPush(pushNotification);
                break;
            case REMOVE:
                // No break: after removing the local record, REMOVE continues into the same
                // invalidation as ADD and UPDATE.
                mDataStore.removeCollaboration(tickleCollab);
                // fall through
            case ADD:
            case UPDATE:
                invalidateAllForCollab(tickleCollab);
                break;
        }
    }

    private void handleCollabsLimited(PushNotification pushNotification) {
        // Only this one list is affected; the notification's details are not read.
        mCacheNetworkState.getLimitedCollaborations().invalidate();
    }

    private void handleOrganization(PushNotification pushNotification) {
        mCacheNetworkState.getOrganization(pushNotification.getDetails().getOrganizationUuid()).invalidate();
    }

    private void handleSelector(PushNotification pushNotification) {
        String parentUuid = pushNotification.getDetails().getSelectorUuid();
        // Root selector uuids are recognised by prefix; any other uuid skips both roots. The child
        // list under the uuid is invalidated either way.
        if (StringUtils.startsWith(parentUuid, "selector:root-identity")) {
            mCacheNetworkState.getSelectorRoot().invalidate();
        } else if (StringUtils.startsWith(parentUuid, "selector:root-resource")) {
            mCacheNetworkState.getResourceRoot().invalidate();
        }
        mCacheNetworkState.getSelectorChild(parentUuid).invalidate();
        // Only children that already have an identity in the data store get their identity state
        // invalidated.
        for (SelectorItem selector : mDataStore.getSelectors(parentUuid)) {
            Identity identity = mDataStore.getIdentity(selector.getUuid());
            if (identity != null) {
                mCacheNetworkState.getIdentity(selector.getUuid()).invalidate();
            }
        }
    }

    private void handleTalkgroup(PushNotification pushNotification) {
        PushAction action = pushNotification.getAction();
        // Other talkgroup actions are ignored silently, without the unhandled-action warning.
        if (action == PushAction.PUBLISH || action == PushAction.UNPUBLISH || action == PushAction.UPDATE) {
            mCacheNetworkState.getOrganizationTalkgroups().invalidate();
        }
    }

    /**
     * Used by both identity and collaboration changes. It always invalidates the three
     * collaboration-level lists, plus the member lists of whatever doOnFound matches against
     * collabUuid among the stored collaborations.
     */
    private void invalidateAllForCollab(String collabUuid) {
        mCacheNetworkState.getReceivedInvites().invalidate();
        mCacheNetworkState.getLimitedCollaborations().invalidate();
        mCacheNetworkState.getMyCollaborations().invalidate();
        Collaboration.doOnFound(mDataStore.getAllCollaborations(), collabUuid,
                c -> mCacheNetworkState.getMembers(c.getUuid()).invalidate());
    }

    private void logUnhandledPush(PushNotification pushNotification) {
        // The level check skips building the message string when warnings are off.
        if (LOG.isWarnEnabled()) LOG.warn("Unhandled action [" + pushNotification.getAction() + "] for category [" + pushNotification.getCategory() + "]");
    }
}
