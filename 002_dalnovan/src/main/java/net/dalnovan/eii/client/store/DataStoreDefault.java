/*
 * Keeps the client's in-memory copies of collaborations, invitations, identities, members, media,
 * file media, selector trees, datagrams, device lists, presence and organizations. Each kind lives
 * in its own Cache and is touched only inside that cache's read and write lambdas. Collaborations
 * and invitations sit in single lists split by a state or type field, while most other data sit in
 * maps keyed by a collaboration, media or identity uuid. Media and file media are linked: storing
 * or removing collaboration media also updates the file-media list, and removing all of a
 * collaboration's media also drops their SSRC lists. The constructor calls reset, so a new store
 * starts with empty containers.
 */
package net.dalnovan.eii.client.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.cache.Cache;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.data.FileState;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.MediaSsrc;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.data.Organization;
import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.data.PresenceContext;
import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.http.rest.data.OrganizationTalkgroupsRes;

import org.apache.commons.lang3.StringUtils;

class DataStoreDefault implements DataStore {

    /**
     * Map key for the top-level selector list, used when the parent uuid is null; it shares the
     * selector map's key space with real selector uuids.
     */
    private static final String ROOT_SELECTOR_KEY = "ROOT_SELECTOR_KEY";

    private final Cache<List<Collaboration>> mCollaborationCache =
            new Cache<>();
    private final Cache<List<Invitation>> mInvitationCache =
            new Cache<>();
    private final Cache<Map<String,Identity>> mIdentityCache =
            new Cache<>();
    private final Cache<Map<String, List<Member>>> mMemberCache =
            new Cache<>();
    private final Cache<Map<String, List<Media>>> mMediaCache =
            new Cache<>();
    private final Cache<Map<String, List<MediaSsrc>>> mMediaSsrcCache =
            new Cache<>();
    private final Cache<Map<String, Organization>> mOrgCache =
            new Cache<>();
    /**
     * Keyed by parent uuid or the root key; each value holds that node's own item and its
     * children, so one TreeMap holds the whole tree flattened.
     */
    private final Cache<TreeMap<String, SelectorDTO>> mSelectorCache =
            new Cache<>();
    /**
     * Per collaboration, datagrams ordered by creation timestamp; a second datagram with the same
     * timestamp replaces the first.
     */
    private final Cache<Map<String, TreeMap<Long, Datagram>>> mTextDatagrams =
            new Cache<>();
    private final Cache<Map<String, TreeMap<Long, Datagram>>> mEventsDatagrams =
            new Cache<>();
    /**
     * Per identity, the device uuid list wrapped with the time it was stored.
     */
    private final Cache<Map<String, TimeoutContainer<List<String>>>> mDeviceUuid =
            new Cache<>();
    private final Cache<Map<String, PresenceStore>> mPresence =
            new Cache<>();
    private final Cache<OrganizationTalkgroupsRes> mOrganizationTalkgroups =
            new Cache<>();
    /**
     * This cache gets its map at construction and reset does not replace it, so file-media entries
     * are kept across a reset.
     */
    private final Cache<Map<String, List<FileMedia>>> mGenerateFileMedia =
            new Cache<>(new HashMap<>());

    DataStoreDefault() {
        // Filling the caches here means getters find empty containers instead of nothing.
        reset();
    }

    @Override
    public void reset() {
        mCollaborationCache.update(new ArrayList<>());
        mInvitationCache.update(new ArrayList<>());
        mIdentityCache.update(new HashMap<>());
        mMemberCache.update(new HashMap<>());
        mMediaCache.update(new HashMap<>());
        mMediaSsrcCache.update(new HashMap<>());
        mOrgCache.update(new HashMap<>());
        mSelectorCache.update(new TreeMap<>());
        mTextDatagrams.update(new HashMap<>());
        mEventsDatagrams.update(new HashMap<>());
        mPresence.update(new HashMap<>());
        mDeviceUuid.update(new HashMap<>());
        // Talkgroups have no empty form: after reset getOrganizationTalkgroups returns null until
        // setOrganizationTalkgrousp stores a response.
        mOrganizationTalkgroups.update(null);
    }

    @Override
    public void addCollaboration(Collaboration collaboration) {
        mCollaborationCache.write(data -> {
            // A fetch may have stored it first (equals compares the uuid): one copy per uuid.
            if (!data.contains(collaboration)) {
                data.add(collaboration);
            }
            return data;
        });
    }

    /**
     * Passes an identity mapper to Collaboration.returnOnFound, so the stored object itself comes
     * back rather than a copy.
     */
    @Override
    public Collaboration getCollaboration(String collaborationUuid) {
        return mCollaborationCache.read(data -> {
            return Collaboration.returnOnFound(data, collaborationUuid, c -> c);
        });
    }

    @Override
    public void removeCollaboration(String collaborationUuid) {
        mCollaborationCache.write(data -> {
            // Removes only the first entry with this uuid; the break stops the loop right after
            // the list shifts.
            for (int i = 0; i < data.size(); i++) {
                if (StringUtils.equals(data.get(i).getUuid(), collaborationUuid)) {
                    data.remove(i);
                    break;
                }
            }
            return data;
        });
    }

    @Override
    public List<Collaboration> getAllCollaborations() {
        return mCollaborationCache.read(data -> {
            // A copy, so later writes that add to or remove from the cached list do not change
            // what the caller holds.
            return new ArrayList<>(data);
        });
    }

    /**
     * The three state views share one list: each getter filters it by state and each setter
     * replaces only entries of its own state.
     */
    @Override
    public List<Collaboration> getMyCollaborations() {
        return getCollaborationsWithState(Collaboration.State.MEMBER);
    }

    @Override
    public void setMyCollaborations(List<Collaboration> collaborations) {
        setCollaborationsWithState(collaborations, Collaboration.State.MEMBER);
    }

    @Override
    public List<Collaboration> getLimitedCollaborations() {
        return getCollaborationsWithState(Collaboration.State.VISIBLE);
    }

    @Override
    public void setLimitedCollaborations(List<Collaboration> collaborations) {
        setCollaborationsWithState(collaborations, Collaboration.State.VISIBLE);
    }

    @Override
    public List<Collaboration> getInvitedCollaborations() {
        return getCollaborationsWithState(Collaboration.State.INVITED);
    }

    @Override
    public void setInvitedCollaborations(List<Collaboration> collaborations) {
        setCollaborationsWithState(collaborations, Collaboration.State.INVITED);
    }

    /**
     * The result is built by side effect from inside the read lambda instead of being returned by
     * read.
     */
    private List<Collaboration> getCollaborationsWithState(Collaboration.State state) {
        List<Collaboration> collaborations = new ArrayList<>();
        mCollaborationCache.read(data -> {
            for (Collaboration collaboration : data) {
                if (collaboration.getState() == state) {
                    collaborations.add(collaboration);
                }
            }
        });
        return collaborations;
    }

    /**
     * Drops every entry of this state, then merges the new ones by uuid, overwriting a match of
     * another state. Example: list A(MEMBER), B(INVITED); setting MEMBER to [B, C] removes A,
     * replaces B with the new B object now marked MEMBER and appends C, giving B(MEMBER),
     * C(MEMBER).
     */
    private void setCollaborationsWithState(List<Collaboration> collaborations,
                                            Collaboration.State state) {
        mCollaborationCache.write(data -> {
            data.removeIf(collab -> collab.getState() == state);
            for (Collaboration newCollab : collaborations) {
                // The caller's objects are changed in place: their state is overwritten before
                // they are stored.
                newCollab.setState(state);
                boolean updated = false;
                for (int i = 0; i < data.size(); i++) {
                    if (StringUtils.equals(data.get(i).getUuid(), newCollab.getUuid())) {
                        data.set(i, newCollab);
                        updated = true;
                        break;
                    }
                }
                if (!updated) {
                    data.add(newCollab);
                }
            }
            return data;
        });
    }

    /**
     * Issued and received invitations share one list, told apart by their type field.
     */
    @Override
    public List<Invitation> getIssuedInvitations() {
        return getInvitationsWithType(Invitation.Type.ISSUED);
    }

    @Override
    public void setIssuedInvites(List<Invitation> invitations) {
        setInvitationsWithType(invitations, Invitation.Type.ISSUED);
    }

    @Override
    public void appendIssuedInvitation(Invitation invitation) {
        // Adds only if no stored invitation of either type has this uuid; the invitation's type is
        // stored as given, not set to ISSUED.
        mInvitationCache.write(data -> {
            boolean has = false;
            for (Invitation i : data) {
                if (StringUtils.equals(i.getUuid(), invitation.getUuid())) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                data.add(invitation);
            }
            return data;
        });
    }

    @Override
    public List<Invitation> getReceivedInvites() {
        return getInvitationsWithType(Invitation.Type.RECEIVED);
    }

    @Override
    public void setReceivedInvites(List<Invitation> invitations) {
        setInvitationsWithType(invitations, Invitation.Type.RECEIVED);
    }

    @Override
    public void setInvitationAction(String invitationUuid, Invitation.Action action) {
        mInvitationCache.write(data -> {
            // Changes the action on the stored invitation object itself, so every holder of that
            // object sees it.
            Invitation.doOnFound(data, invitationUuid, inv -> inv.setAction(action));
            return data;
        });
    }

    @Override
    public void removeInvitation(String invitationUuid) {
        mInvitationCache.write(data -> {
            // Removes every entry with this uuid, whatever its type.
            data.removeIf(invitation -> StringUtils.equals(invitation.getUuid(),
                    invitationUuid));
            return data;
        });
    }

    @Override
    public Invitation getInvitationInvitee(String collaborationUuid, String inviteeUuid) {
        // First match in list order, of either type, or null when nothing matches.
        return mInvitationCache.read(data -> {
            for (Invitation invitation : data) {
                if (StringUtils.equals(invitation.getInviteeUuid(), inviteeUuid)
                        && StringUtils.equals(invitation.getCollaborationUuid(), collaborationUuid)) {
                    return invitation;
                }
            }
            return null;
        });
    }

    @Override
    public Invitation getInvitationInviter(String collaborationUuid, String inviterUuid) {
        return mInvitationCache.read(data -> {
            for (Invitation invitation : data) {
                if (StringUtils.equals(invitation.getCollaborationUuid(), collaborationUuid)
                        && StringUtils.equals(invitation.getInviterUuid(), inviterUuid)) {
                    return invitation;
                }
            }
            return null;
        });
    }

    private List<Invitation> getInvitationsWithType(Invitation.Type type) {
        List<Invitation> invitations = new ArrayList<>();
        mInvitationCache.read(data -> {
            for (Invitation invitation : data) {
                if (invitation.getType() == type) {
                    invitations.add(invitation);
                }
            }
        });
        return invitations;
    }

    /**
     * Unlike collaborations there is no uuid merge: entries of the other type are kept and the new
     * ones appended, so an invitation stored under both types appears twice.
     */
    private void setInvitationsWithType(List<Invitation> invitations, Invitation.Type type) {
        mInvitationCache.write(data -> {
            data.removeIf(invitation -> invitation.getType() == type);
            for (Invitation invitation : invitations) {
                invitation.setType(type);
                data.add(invitation);
            }
            return data;
        });
    }

    @Override
    public Identity getIdentity(String identityUuid) {
        return mIdentityCache.read(data -> {
            return data.get(identityUuid);
        });
    }

    @Override
    public void addIdentity(Identity identity) {
        mIdentityCache.write(data -> {
            // Keyed by the identity's own uuid; a later add with the same uuid replaces the
            // earlier one.
            data.put(identity.getUuid(), identity);
            return data;
        });
    }
    @Override
    public void removeIdentity(String identityUuid) {
        mIdentityCache.write(data -> {
            data.remove(identityUuid);
            return data;
        });
    }

    @Override
    public void setCollabMembers(String collaborationUuid, List<Member> members) {
        mMemberCache.write(data -> {
            // Stores the caller's list itself, not a copy.
            data.put(collaborationUuid, members);
            return data;
        });
    }

    @Override
    public List<Member> getCollaborationMembers(String collaborationUuid) {
        return mMemberCache.read(data -> {
            // An unknown collaboration yields an empty list; both paths return a new list, so
            // callers cannot change the stored one.
            List<Member> members = data.get(collaborationUuid);
            if (members == null) {
                members = new ArrayList<>();
            }
            return new ArrayList<>(members);
        });
    }

    @Override
    public void setCollaborationMedia(String collaborationUuid, List<Media> medias) {
        mMediaCache.write(data -> {
            data.put(collaborationUuid, medias);
            // Refreshes the derived file-media list inside the same write, from a copy of the
            // media list so the pass works on a fixed snapshot.
            setCollaborationFileMedia(collaborationUuid, new ArrayList<>(medias));
            return data;
        });
    }

    /**
     * Turns FILE_SHARE media into FileMedia trackers, then prunes. Example: trackers m1
     * (AVAILABLE), m2 (UPLOADING), m3 (UPLOADING, canceled) and medias [m4 file share] give m4
     * added as AVAILABLE, m1 removed as no longer listed, m2 kept and m3 removed.
     */
    private void setCollaborationFileMedia(String collabUuid, List<Media> medias) {
        mGenerateFileMedia.write(data -> {
            // Get or create list
            List<FileMedia> fileMedias = data.computeIfAbsent(collabUuid, key -> new ArrayList<>());
            for (Media media : medias) {
                // Other media types get no tracker here but still count as listed in the prune
                // pass below.
                if (media.getMediaType() != Media.Type.FILE_SHARE) {
                    continue;
                }

                // skip if already exist
                boolean add = true;
                // An existing tracker keeps its state and local path; only media uuids not yet
                // tracked get a fresh AVAILABLE entry.
                for (FileMedia fileMedia : fileMedias) {
                    if (StringUtils.equals(fileMedia.getMediaUuid(), media.getUuid())) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    // A null size becomes 0, and the tracker starts with no local file path.
                    FileMedia fileMedia = new FileMedia.Builder()
                            .setLabel(media.getLabel())
                            .setOwnerIdentityUuid(media.getOwnerUuid())
                            .setSize(media.getSize() == null ? 0 : Long.valueOf(media.getSize()))
                            .setMediaUuid(media.getUuid())
                            .setCollabUuid(media.getCollaborationUuid())
                            .setFileState(FileState.AVAILABLE)
                            .setLocalFilePath(null)
                            .setCreateTimestamp(media.getCreateTimestamp())
                            .createFileMedia();
                    fileMedias.add(fileMedia);
                }
            }
            // Sanitize list (omit those that only exist in local cache)
            Iterator<FileMedia> fileMediaIterator = fileMedias.iterator();
            while (fileMediaIterator.hasNext()) {
                FileMedia fileMedia = fileMediaIterator.next();
                // Trackers that are not uploading go when their media uuid is missing from medias;
                // uploading ones stay even if unlisted, unless canceled.
                if (fileMedia.getFileState() != FileState.UPLOADING) {
                    boolean remove = true;
                    for (Media media : medias) {
                        if (StringUtils.equals(fileMedia.getMediaUuid(), media.getUuid())) {
                            remove = false;
                            break;
                        }
                    }
                    if (remove) {
                        fileMediaIterator.remove();
                    }
                } else if (fileMedia.isCanceled()) {
                        fileMediaIterator.remove();
                }
            }
            return data;
        });
    }

    @Override
    public List<Media> getCollaborationMedia(String collaborationUuid) {
        return mMediaCache.read(data -> {
            List<Media> mediaList = data.get(collaborationUuid);
            if (mediaList == null) {
                mediaList = new ArrayList<>();
            }
            return new ArrayList<>(mediaList);
        });
    }

    @Override
    public Optional<Media> getMediaByUri(String mediaUri) {
        // Scans every collaboration's media in map order and returns the first with an equal URI;
        // StringUtils.equals lets a null URI match a null mediaUri.
        return Optional.ofNullable(mMediaCache.read(data -> {
            for (Map.Entry<String, List<Media>> entry : data.entrySet()) {
                for (Media media : entry.getValue()) {
                    if (StringUtils.equals(mediaUri, media.getUri())) {
                        return media;
                    }
                }
            }
            return null;
        }));
    }

    @Override
    public void removeCollaborationMedia(String collaborationUuid, String mediaUuid) {
        // Removes the first matching media only; the tracker is removed afterward in a separate
        // write.
        mMediaCache.write(data -> {
            List<Media> medias = data.get(collaborationUuid);
            if (medias != null) {
                for (int i = 0; i < medias.size(); i++) {
                    if (StringUtils.equals(medias.get(i).getUuid(), mediaUuid)) {
                        medias.remove(i);
                        break;
                    }
                }
            }
            return data;
        });
        // Runs after the media write, so the tracker is removed even when no media matched.
        removeFileMedia(collaborationUuid, mediaUuid);
    }

    @Override
    public void removeAllCollaborationMedia(String collaborationUuid) {
        // Detaches the whole list, then for each removed media drops its tracker and its SSRC
        // list, which is keyed by media uuid.
        mMediaCache.write(data -> {
            List<Media> medias = data.remove(collaborationUuid);
            if (medias != null) {
                for (Media media : medias) {
                    removeFileMedia(collaborationUuid, media.getUuid());
                    // These nested writes on other caches run while the media write is still open.
                    mMediaSsrcCache.write(data2 -> {
                        data2.remove(media.getUuid());
                        return data2;
                    });
                }
            }
            return data;
        });
    }

    private void removeFileMedia(String collabUuid, String mediaUuid) {
        mGenerateFileMedia.write(data -> {
            List<FileMedia> fileMedias = data.get(collabUuid);
            if (fileMedias == null) {
                fileMedias = new ArrayList<>(0);
            }
            for (int i = 0; i < fileMedias.size(); i++) {
                if (StringUtils.equals(fileMedias.get(i).getMediaUuid(), mediaUuid)) {
                    fileMedias.remove(i);
                    break;
                }
            }
            return data;
        });
    }

    @Override
    public void updateFileMedia(FileMedia fileMedia) {
        mGenerateFileMedia.write(data -> {
            // Upsert by media uuid, creating the collaboration's list on first use; the
            // collaboration key comes from the tracker itself.
            List<FileMedia> fileMediaList = data.computeIfAbsent(fileMedia.getCollaborationUuid(), key -> new ArrayList<>());

            // Find matched file media and update
            boolean updated = false;
            for (int i = 0; i < fileMediaList.size(); i++) {
                if (StringUtils.equals(fileMediaList.get(i).getMediaUuid(), fileMedia.getMediaUuid())) {
                    fileMediaList.set(i, fileMedia);
                    updated = true;
                    break;
                }
            }
            if (!updated) {
                fileMediaList.add(fileMedia);
            }
            return data;
        });
    }

    @Override
    public FileMedia getFileMedia(String collabUuid, String mediaUuid) {
        // Null when either the collaboration or the media uuid is unknown.
        return mGenerateFileMedia.read(data -> {
            List<FileMedia> fileMedias = data.get(collabUuid);
            if (fileMedias == null) {
                return null;
            }

            // Find matched file media
            for (FileMedia fileMedia : fileMedias) {
                if (StringUtils.equals(fileMedia.getMediaUuid(), mediaUuid)) {
                    return fileMedia;
                }
            }
            return null;
        });
    }

    @Override
    public List<FileMedia> getFileMedia(String collabUuid) {
        return mGenerateFileMedia.read(data -> {
            List<FileMedia> fileTrackers = data.get(collabUuid);
            if (fileTrackers == null) {
                fileTrackers = new ArrayList<>();
            }
            return new ArrayList<>(fileTrackers);
        });
    }

    @Override
    public List<MediaSsrc> getCollaborationMediaSsrc(String mediaUuid) {
        return mMediaSsrcCache.read(data -> {
            // Unlike the member and media getters, returns the stored list itself, or a new empty
            // one that is not stored.
            return data.getOrDefault(mediaUuid, new ArrayList<>(0));
        });
    }

    @Override
    public void setCollaborationMediaSsrc(String mediaUuid, List<MediaSsrc> mediaSsrcs) {
        mMediaSsrcCache.write(data -> {
            data.put(mediaUuid, mediaSsrcs);
            return data;
        });
    }

    @Override
    public List<SelectorItem> getSelectors(String parentUuid) {
        // A null parent reads the root list; a missing node or one without children gives an empty
        // list, and the result is a copy of the stored children.
        return mSelectorCache.read(data -> {
            final String key;
            if (parentUuid == null) {
                key = ROOT_SELECTOR_KEY;
            } else {
                key = parentUuid;
            }
            SelectorDTO selectorDTO = data.get(key);

            List<SelectorItem> selectorItems;
            if (selectorDTO != null && selectorDTO.getChildren() != null) {
                selectorItems = new ArrayList<>(selectorDTO.getChildren());
            } else {
                selectorItems = new ArrayList<>();
            }
            return new ArrayList<>(selectorItems);
        });
    }

    @Override
    public void setSelectors(String parentUuid, List<SelectorItem> children) {
        // Two steps: attach the children to the parent node, then make sure each child has its own
        // node holding its item. Example: setSelectors(null, [s1, s2]) stores [s1, s2] under the
        // root key and creates nodes s1 and s2; a later setSelectors with s1's uuid reuses node s1
        // and only sets its children.
        mSelectorCache.write(data -> {
            String key = parentUuid;
            if (key == null) {
                key = ROOT_SELECTOR_KEY;
            }
            SelectorDTO selectorDTO = data.get(key);
            if (selectorDTO == null) {
                selectorDTO = new SelectorDTO();
                data.put(key, selectorDTO);
            }
            selectorDTO.setChildren(children);

            for (SelectorItem selectorItem : children) {
                // A child's existing node is reused, so children stored for it earlier survive;
                // only its item is replaced.
                selectorDTO = data.get(selectorItem.getUuid());
                if (selectorDTO == null) {
                    selectorDTO = new SelectorDTO();
                    data.put(selectorItem.getUuid(), selectorDTO);
                }
                selectorDTO.setSelectorItem(selectorItem);
            }
            return data;
        });
    }

    @Override
    public SelectorItem getSelector(String selectorUuid) {
        return mSelectorCache.read(data -> {
            // Nodes created only as parents and never listed as a child, such as the root, hold no
            // item and give null.
            SelectorDTO selectorDTO = data.get(selectorUuid);
            if (selectorDTO == null) {
                return null;
            }
            return selectorDTO.getSelectorItem();
        });
    }

    @Override
    public List<SelectorItem> getAllParentSelectors() {
        List<SelectorItem> ret = new ArrayList<>();
        // Walks every node in key order and keeps items of type SELECTOR; nodes without an item
        // are skipped.
        return mSelectorCache.read(data -> {
            for (SelectorDTO dto : data.values()) {
                if (dto.getSelectorItem() != null) {
                    SelectorItem item = dto.getSelectorItem();
                    if (SelectorType.SELECTOR.equals(item.getType())) {
                        ret.add(dto.getSelectorItem());
                    }
                }
            }
            return ret;
        });
    }

    @Override
    public void setDatagrams(String collabUuid, List<Datagram> datagrams, Media.Subtype key) {
        // TXTMSG and EVENTS use separate caches; any other subtype throws before anything is
        // written.
        Cache<Map<String, TreeMap<Long, Datagram>>> cache = getDatagramCache(key);
        cache.write(data -> {
            // Merges into the existing tree: earlier datagrams stay, and one whose timestamp is
            // already stored overwrites that entry.
            TreeMap<Long, Datagram> dataTree = data.computeIfAbsent(collabUuid, k -> new TreeMap<>());
            for (Datagram datagram : datagrams) {
                dataTree.put(datagram.getCreateTimestamp(), datagram);
            }
            return data;
        });
    }

    @Override
    public List<Datagram> getDatagrams(String collabUuid, Media.Subtype key) {
        return getDatagramCache(key).read(data -> {
            // computeIfAbsent inside a read leaves an empty tree behind for an unknown
            // collaboration; values come back in ascending timestamp order.
            TreeMap<Long, Datagram> treeMap = data.computeIfAbsent(collabUuid, k -> new TreeMap<>());
            return new ArrayList<>(treeMap.values());
        });
    }

    @Override
    public void removeDatagrams(String collabUuid) {
        // Clears both kinds for the collaboration, each in its own write.
        mTextDatagrams.write(data -> {
            data.remove(collabUuid);
            return data;
        });
        mEventsDatagrams.write(data -> {
            data.remove(collabUuid);
            return data;
        });
    }

    private Cache<Map<String, TreeMap<Long, Datagram>>> getDatagramCache(Media.Subtype key) {
        Cache<Map<String, TreeMap<Long, Datagram>>> cache;
        if (key == Media.Subtype.TXTMSG) {
            cache = mTextDatagrams;
        } else if (key == Media.Subtype.EVENTS) {
            cache = mEventsDatagrams;
        } else {
            throw new IllegalArgumentException("'key' must be either EVENTS or TXTMSG");
        }
        return cache;
    }

    @Override
    public TimeoutContainer<List<String>> getDeviceUuids(String identityUuid) {
        return mDeviceUuid.read(data -> {
            TimeoutContainer<List<String>> deviceUuids = data.get(identityUuid);
            if (deviceUuids == null) {
                // An unknown identity gives a container with timestamp 0 and an empty list, and
                // that container is not stored.
                return new TimeoutContainer<>(0L, new ArrayList<>(0));
            }
            return deviceUuids;
        });
    }

    @Override
    public void setDeviceUuids(String identityUuid, List<String> deviceUuids) {
        mDeviceUuid.write(data -> {
            // The stamp is the current wall-clock time in milliseconds, marking when this list was
            // stored.
            long timestemp = System.currentTimeMillis();
            data.put(identityUuid, new TimeoutContainer<>(timestemp, deviceUuids));
            return data;
        });
    }

    @Override
    public List<Presence> getPresence(String identityUuid) {
        return mPresence.read(data -> {
            // Flattens every context's presence for this identity; an unknown identity gives an
            // empty list.
            PresenceStore store = data.get(identityUuid);
            if (store == null) {
                return new ArrayList<>(0);
            }
            return store.getPresence();
        });
    }

    @Override
    public TimeoutContainer<List<Presence>> getPresence(String identityUuid,
                                                       String presenceContextUuid) {
        return mPresence.read(data -> {
            PresenceStore store = data.get(identityUuid);
            if (store == null) {
                // The same zero-timestamp empty container that PresenceStore gives for an unknown
                // context.
                return new TimeoutContainer<>(0L, new ArrayList<>(0));
            }
            return store.getPresence(presenceContextUuid);
        });
    }
    @Override
    public void setPresence(String identityUuid, PresenceContext context,
                            List<Presence> presences) {
        mPresence.write(data -> {
            // Creates the identity's PresenceStore on first use; the context's uuid selects the
            // slot, replacing any list stored there.
            PresenceStore store = data.get(identityUuid);
            if (store == null) {
                store = new PresenceStore();
                data.put(identityUuid, store);
            }
            store.setPresence(context.getUuid(), presences);
            return data;
        });
    }

    @Override
    public Organization getOrganization(String orgUuid) {
        return mOrgCache.read(data -> {
            return data.get(orgUuid);
        });
    }

    @Override
    public void setOrganization(String orgUuid, Organization organization) {
        mOrgCache.write(data -> {
            // The key is the organization's own uuid, so lookups with getOrganization must use
            // that uuid.
            data.put(organization.getUuid(), organization);
            return data;
        });
    }

    @Override
    public OrganizationTalkgroupsRes getOrganizationTalkgroups() {
        // Returns the stored response as is, which is null after reset.
        return mOrganizationTalkgroups.read(r -> r);
    }

    @Override
    public void setOrganizationTalkgrousp(OrganizationTalkgroupsRes res) {
        mOrganizationTalkgroups.update(res);
    }
}
