/*
 * Declares a client-side store of collaborations, invitations, identities, members, media, file
 * media, selectors, datagrams, device UUIDs, presence and organization data. Most entries are
 * keyed by a collaboration id, and most setters take a whole list for that id. Lookups return
 * results in different forms: getMediaByUri gives an Optional, while getDeviceUuids and the
 * two-argument getPresence wrap their lists in a TimeoutContainer.
 */
package net.dalnovan.eii.client.store;

import java.util.List;
import java.util.Optional;

import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.MediaSsrc;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.data.Organization;
import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.data.PresenceContext;
import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.http.rest.data.OrganizationTalkgroupsRes;

public interface DataStore {
    void reset();

    void addCollaboration(Collaboration collaboration);

    void removeCollaboration(String collabId);

    Collaboration getCollaboration(String collabId);

    List<Collaboration> getAllCollaborations();

    /**
     * Collaborations are kept as three lists (my, limited, invited), and each list has its own
     * setter that takes a whole list.
     */
    List<Collaboration> getMyCollaborations();

    void setMyCollaborations(List<Collaboration> collaborations);

    List<Collaboration> getLimitedCollaborations();

    void setLimitedCollaborations(List<Collaboration> collaborations);

    List<Collaboration> getInvitedCollaborations();

    void setInvitedCollaborations(List<Collaboration> collaborations);

    List<Invitation> getIssuedInvitations();

    void setIssuedInvites(List<Invitation> invitations);

    void appendIssuedInvitation(Invitation invitation);

    void removeInvitation(String invitationId);

    Identity getIdentity(String identityId);

    void removeIdentity(String identityId);

    void addIdentity(Identity identity);

    void setInvitationAction(String invitationId, Invitation.Action action);

    Invitation getInvitationInvitee(String collabId, String inviteeId);

    Invitation getInvitationInviter(String collabId, String inviterId);

    void setCollabMembers(String collabId, List<Member> members);

    List<Member> getCollaborationMembers(String collabId);

    List<Invitation> getReceivedInvites();

    void setReceivedInvites(List<Invitation> invitations);

    List<net.dalnovan.eii.client.data.Media> getCollaborationMedia(String collabId);

    List<MediaSsrc> getCollaborationMediaSsrc(String collabId);

    Optional<Media> getMediaByUri(String uri);

    void setCollaborationMediaSsrc(String collabId, List<MediaSsrc> mediaSsrcs);

    void updateFileMedia(FileMedia item);

    FileMedia getFileMedia(String collaborationId, String mediaId);

    /**
     * Overload of the two-argument getFileMedia that returns the collaboration's file media as a
     * list instead of one entry by media id.
     */
    List<FileMedia> getFileMedia(String collaborationId);

    void setCollaborationMedia(String collabId, List<Media> media);

    void removeCollaborationMedia(String collabId, String mediaId);

    void removeAllCollaborationMedia(String collabId);

    List<SelectorItem> getSelectors(String collabId);

    void setSelectors(String collabId, List<SelectorItem> selectorItems);

    SelectorItem getSelector(String selectorId);

    List<SelectorItem> getAllParentSelectors();

    /**
     * Datagrams are set and read per collaboration and media subtype, so a read must pass the same
     * subtype, while removeDatagrams takes only the collaboration id.
     */
    void setDatagrams(String collabId, List<net.dalnovan.eii.client.data.Datagram> datagrams, Media.Subtype mediaSubtype);

    List<net.dalnovan.eii.client.data.Datagram> getDatagrams(String collabId, Media.Subtype mediaSubtype);

    void removeDatagrams(String collabId);

    /**
     * The result is wrapped in a TimeoutContainer, unlike the plain list that setDeviceUuids
     * accepts.
     */
    TimeoutContainer<List<String>> getDeviceUuids(String collabId);

    void setDeviceUuids(String collabId, List<String> deviceUuids);

    List<Presence> getPresence(String collabId);

    /**
     * Unlike the one-argument overload, this adds a media SSRC id and wraps the list in a
     * TimeoutContainer.
     */
    TimeoutContainer<List<Presence>> getPresence(String collabId, String mediaSsrcId);

    /**
     * Writing presence takes a PresenceContext rather than a media SSRC id.
     */
    void setPresence(String collabId, PresenceContext presenceContext, List<Presence> presences);

    Organization getOrganization(String organizationId);

    void setOrganization(String organizationId, Organization organization);

    OrganizationTalkgroupsRes getOrganizationTalkgroups();

    /**
     * Takes the talkgroups response that getOrganizationTalkgroups returns, with no organization
     * id.
     */
    void setOrganizationTalkgrousp(OrganizationTalkgroupsRes organizationTalkgroups);
}
