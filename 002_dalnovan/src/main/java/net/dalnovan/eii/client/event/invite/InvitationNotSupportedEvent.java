/*
 * Wraps an EntityResponse so it can be posted as an event of its own, with no Error attached.
 */
package net.dalnovan.eii.client.event.invite;

import net.dalnovan.eii.client.http.rest.data.EntityResponse;

public class InvitationNotSupportedEvent {
    private final EntityResponse mEntity;

    public InvitationNotSupportedEvent(EntityResponse entity) {
        mEntity = entity;
    }

    public EntityResponse getEntity() {
        return mEntity;
    }
}
