/*
 * Asks a listener for a telephone string and hands the answer to the InvitationAction supplied at
 * construction. A null collaboration comes back as an empty Optional, and the identity is read
 * from the EntityResponse.
 */
package net.dalnovan.eii.client.event.invite;

import java.util.Optional;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;

public class RequestInvitationTelephoneEvent {
    private final InvitationAction<String> mAction;
    private final EntityResponse mEntity;
    private final Collaboration mCollaboration;

    public RequestInvitationTelephoneEvent(Collaboration collaboration, EntityResponse entity,
            InvitationAction<String> action) {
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
     * The string is forwarded to the callback unchanged, with no validation done here.
     */
    public void commit(String telephone) {
        mAction.doAction(telephone);
    }
}
