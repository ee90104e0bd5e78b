/*
 * Asks a listener to pick a ResourceChannel and returns that choice through the InvitationAction
 * given at construction. The collaboration may be null and is therefore exposed as an Optional,
 * while the identity and its channels are read from the EntityResponse each time they are asked
 * for.
 */
package net.dalnovan.eii.client.event.invite;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;

public class RequestInvitationChannelEvent {
    private final InvitationAction<ResourceChannel> mAction;
    private final EntityResponse mEntity;
    private final Collaboration mCollaboration;

    public RequestInvitationChannelEvent(Collaboration collaboration, EntityResponse entity,
            InvitationAction<ResourceChannel> action) {
        mCollaboration = collaboration;
        mEntity = entity;
        mAction = action;
    }

    public Optional<Collaboration> getCollaboration() {
        return Optional.ofNullable(mCollaboration);
    }

    public Optional<Identity> getIdentity() {
        return mEntity.getIdentity();
    }

    /**
     * Returns the identity's channel list as is, or a new empty list when the entity has no
     * identity. Because getIdentity is called twice, it must return the same result both times.
     */
    public List<ResourceChannel> getChannels() {
        if (mEntity.getIdentity().isPresent()) {
            final Identity identity = mEntity.getIdentity().get();
            return identity.getChannels();
        }
        return new ArrayList<>(0);
    }

    /**
     * Passes the chosen channel straight to the stored callback, without checking it against
     * getChannels.
     */
    public void commit(ResourceChannel channel) {
        mAction.doAction(channel);
    }
}
