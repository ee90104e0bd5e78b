/*
 * Declares the collaboration operations a session exposes: creating and listing collaborations,
 * handling invitations, subscribing by delivery type, managing members, media, files, text
 * messages and event logs. Many lookups take DeliveryType varargs, so callers may pass none, one
 * or several types. Most mutating calls return void, so their outcome cannot be read from a return
 * value. ClientSessionDefault hands out its CollaborationsManagerDefault through this interface.
 */
package net.dalnovan.eii.client;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.CollaborationTemplate;
import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.MediaSsrc;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;

public interface CollaborationsManager {

    void createCollaboration(CollaborationTemplate collaborationTemplate, String title, boolean everyoneCanPost,
        Geolocation geolocation, DeliveryType... types);

    List<Collaboration> getMyCollaborations(DeliveryType... deliveryTypes);

    List<Collaboration> getLimitedControl(DeliveryType... deliveryTypes);

    List<Collaboration> getAllCollaborations(DeliveryType... types);

    /**
     * The suppression lets callers ignore the returned collaboration without an inspection
     * warning.
     */
    @SuppressWarnings("UnusedReturnValue")
    Collaboration getCollaboration(String collaborationId, DeliveryType... types);

    List<Invitation> getPendingIssuedInvites();

    List<Invitation> getPendingReceivedInvites();

    /**
     * Addresses the invitation by separate collaboration and invitation ids; the overload below
     * takes the Invitation object instead.
     */
    void acceptInvitation(String collaborationId, String fromUserId, String invId);

    void acceptInvitation(Invitation invitation, String fromUserId);

    void declineInvitation(String collaborationId, String fromUserId, String invId);

    void declineInvitation(Invitation invitation, String fromUserId);

    void invitationReadReceipt(Invitation invitation);

    /**
     * Subscription calls take a List of delivery types, unlike the varargs used by the getters.
     */
    void subscribeCollaboration(List<DeliveryType> deliveryTypes, String collaborationId);

    void unsubscribeCollaboration(List<DeliveryType> deliveryTypes, String collaborationId);

    void subscribeMedia(List<DeliveryType> deliveryTypes, String collaborationId);

    void unsubscribeAll(List<DeliveryType> deliveryTypes);

    void inviteEntity(String entityId, String collaborationId);

    void uninviteEntity(String entityId, String collaborationId);

    void leaveCollaboration(String collaborationId);

    void invalidateAll();

    void invalidateLimited();

    void removeEntity(String entityId, String collaborationId);

    void invalidateMedia(String collaborationId);

    /**
     * Returns the media list inside a Stash wrapper, whereas getVideoMedia returns a bare list.
     */
    Stash<List<Media>> getMedia(String collaborationId, DeliveryType... types);

    Media getMediaItem(String collaborationId, String mediaItemId);

    List<MediaSsrc> getMediaSsrc(String collaborationId, boolean receive);

    Media getTxMedia(String singleType);

    Media getIcomMedia(String collaborationId);

    /**
     * Optional makes a missing match explicit instead of returning null.
     */
    Optional<Media> getMediaByUri(String resourceId);

    List<FileMedia> getFileMedia(String collaborationId);

    /**
     * Same name as the list overload above; the extra id narrows the result to a single FileMedia.
     */
    FileMedia getFileMedia(String collaborationId, String fileMediaId);

    Media getTextDatagramMedia(String collaborationId);

    Media getEventsDatagramMedia(String collaborationId);

    List<Media> getVideoMedia(String collaborationId);

    Stash<List<Member>> getCollaborationMembers(String collaborationId);

    Invitation getInvitation(String invitationId);

    /**
     * As above, callers may drop the returned invitation without a warning.
     */
    @SuppressWarnings("UnusedReturnValue")
    Invitation getInvitation(String collaborationId, String invitationId);

    void uploadFile(String collaborationId, String title, String description, File file);

    /**
     * The stream variant takes the content type and length explicitly, since an InputStream
     * exposes neither; the File variant takes only title and description.
     */
    void uploadFile(String collaborationId, String title, String contentType, String description, long length, InputStream inputStream);

    void unshareFile(FileMedia fileMedia);

    void downloadFile(FileMedia fileMedia, File file);

    void postTextMessage(String collaborationId, String message);

    /**
     * Extends the two-argument overload with a message type and an extra value.
     */
    void postTextMessage(String collaborationId, String message, String messageType, String extra);

    List<Datagram> getTextMessages(String collaborationId);

    List<Datagram> getEventLogItems(String collaborationId);

    /**
     * Uses varargs delivery types like createCollaboration, so zero types is a legal call.
     */
    void createVideoMedia(String collaborationId, String name, DeliveryType... deliveryTypes);

    void removeVideoMedia(String collaborationId, String mediaItemId);
}
