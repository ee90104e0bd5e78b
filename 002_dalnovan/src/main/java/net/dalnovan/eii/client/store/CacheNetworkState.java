/*
 * Keeps the freshness tokens for everything the client fetches. Global lists and selector roots
 * each have a single CacheState. Members, media, SSRCs, identities, organizations, selector
 * children and the two datagram cursors use per-uuid maps of states. Per-uuid states are created
 * on first request, so the state for an unseen uuid starts invalid. CacheInvalidator marks entries
 * stale and fetch code checks or completes them, while reset and the bulk invalidate methods swap
 * whole maps for empty ones.
 */
package net.dalnovan.eii.client.store;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dalnovan.eii.client.cache.Cache;
import net.dalnovan.eii.client.data.Media;

public class CacheNetworkState {

    private final CacheState mMyCollaborations = new CacheState();
    private final CacheState mLimitedCollaborations = new CacheState();
    private final CacheState mIssuedInvites = new CacheState();
    private final CacheState mReceivedInvites = new CacheState();
    private final CacheState mOrganizationTalkgroups = new CacheState();
    /**
     * These maps are wrapped in Cache and touched only through its read, write and update calls.
     */
    private final Cache<Map<String, CacheState>> mCollabMembers = new Cache<>();
    private final Cache<Map<String, CacheState>> mCollabMedia = new Cache<>();
    private final Cache<Map<String, CacheState>> mCollabMediaSsrc = new Cache<>();
    private final Cache<Map<String, CacheState>> mIdentities = new Cache<>();
    private final Cache<Map<String, CacheState>> mOrgs = new Cache<>();
    private final CacheState mSelectorRoot = new CacheState();
    private final CacheState mResourceRoot = new CacheState();
    private final Cache<Map<String, CacheState>> mSelectorChild = new Cache<>();
    private final Cache<Map<String, CacheStateCursor>> mTextDatagram = new Cache<>();
    private final Cache<Map<String, CacheStateCursor>> mEventsDatagram = new Cache<>();
    /**
     * A plain set of string keys, separate from the token-based states, answered by isNetworkCall.
     */
    private final Cache<Set<String>> mOtherNetworkCalls = new Cache<>();

    public CacheNetworkState() {
        // Fills every map field with an empty collection, the same state reset restores later.
        reset();
    }

    /**
     * Resets the single states in place, so callers holding them see the change. Each map is
     * replaced instead, so per-uuid states handed out earlier can no longer be reached from here.
     */
    public void reset() {
        mMyCollaborations.reset();
        mLimitedCollaborations.reset();
        mIssuedInvites.reset();
        mReceivedInvites.reset();
        mOrganizationTalkgroups.reset();
        mCollabMembers.update(new HashMap<>());
        mCollabMedia.update(new HashMap<>());
        mCollabMediaSsrc.update(new HashMap<>());
        mIdentities.update(new HashMap<>());
        mOrgs.update(new HashMap<>());
        mSelectorRoot.reset();
        mResourceRoot.reset();
        mSelectorChild.update(new HashMap<>());
        mTextDatagram.update(new HashMap<>());
        mEventsDatagram.update(new HashMap<>());
        mOtherNetworkCalls.update(new HashSet<>());
    }

    public CacheState getMyCollaborations() {
        return mMyCollaborations;
    }

    public CacheState getLimitedCollaborations() {
        return mLimitedCollaborations;
    }

    public CacheState getIssuedInvites() {
        return mIssuedInvites;
    }

    public CacheState getReceivedInvites() {
        return mReceivedInvites;
    }

    public CacheState getOrganizationTalkgroups() {
        return mOrganizationTalkgroups;
    }

    public CacheState getMembers(String collaborationUuid) {
        return getCacheState(collaborationUuid, mCollabMembers);
    }

    public CacheState getMedia(String collaborationUuid) {
        return getCacheState(collaborationUuid, mCollabMedia);
    }

    public CacheState getMediaSsrc(String mediaUuid) {
        return getCacheState(mediaUuid, mCollabMediaSsrc);
    }

    public CacheState getIdentity(String identityUuid) {
        return getCacheState(identityUuid, mIdentities);
    }

    public CacheState getOrganization(String orgUuid) {
        return getCacheState(orgUuid, mOrgs);
    }

    /**
     * Reads the state for the id and, if it is absent, creates a fresh one (target 1, completed 0,
     * so invalid) and writes it into the map. Later calls with the same id get that same object.
     */
    private CacheState getCacheState(String collectionId, Cache<Map<String, CacheState>> cache) {
        CacheState cacheState = cache.read(data -> {
            return data.get(collectionId);
        });
        if (cacheState == null) {
            cacheState = new CacheState();
            cache.write(cacheState, (value, data) -> {
                data.put(collectionId, value);
                return data;
            });
        }
        return cacheState;
    }

    public CacheState getSelectorRoot() {
        return mSelectorRoot;
    }

    public CacheState getResourceRoot() {
        return mResourceRoot;
    }

    public CacheState getSelectorChild(String selectorUuid) {
        return getCacheState(selectorUuid, mSelectorChild);
    }

    public CacheStateCursor getDatagram(String collaborationUuid, Media.Subtype key) {
        Cache<Map<String, CacheStateCursor>> cache;
        if (key == Media.Subtype.TXTMSG) {
            cache = mTextDatagram;
        } else if (key == Media.Subtype.EVENTS) {
            cache = mEventsDatagram;
        } else {
            // Only TXTMSG and EVENTS have cursor maps; any other subtype is rejected.
            throw new IllegalArgumentException("Invalid Subtype for datagrams.");
        }

        // Same get-or-create pattern as getCacheState, but with a CacheStateCursor, whose bounds
        // start at -1.
        CacheStateCursor cacheState = cache.read(data -> {
            return data.get(collaborationUuid);
        });
        if (cacheState == null) {
            cacheState = new CacheStateCursor();
            cache.write(cacheState, (value, data) -> {
                data.put(collaborationUuid, value);
                return data;
            });
        }
        return cacheState;
    }

    public void deleteDatagram(String collaborationUuid) {
        // Drops both cursors for the collaboration; the next getDatagram call creates new empty
        // ones.
        mTextDatagram.write(data -> {
            data.remove(collaborationUuid);
            return data;
        });
        mEventsDatagram.write(data -> {
            data.remove(collaborationUuid);
            return data;
        });
    }

    public void addNetworkCall(String key) {
        mOtherNetworkCalls.write(data -> {
            data.add(key);
            return data;
        });
    }

    public boolean isNetworkCall(String key) {
        return mOtherNetworkCalls.read(data -> {
            return data.contains(key);
        });
    }

    public void removeNetworkCall(String key) {
        mOtherNetworkCalls.write(data -> {
            data.remove(key);
            return data;
        });
    }

    public void invalidateSelectors() {
        mSelectorRoot.invalidate();
        // Discards every child state instead of invalidating each one, so all children look
        // unfetched next time.
        mSelectorChild.update(new HashMap<>());
    }

    public void invalidateSelector(String uuid) {
        // Unlike getSelectorChild, this never creates a state; an unknown uuid does nothing.
        mSelectorChild.read(data -> {
            CacheState state = data.get(uuid);
            if (state != null) {
                state.invalidate();
            }
        });
    }

    public void invalidateIdentities() {
        // Clears all identity states; each identity is invalid on its next request because its
        // state is new.
        mIdentities.update(new HashMap<>());
    }
}
