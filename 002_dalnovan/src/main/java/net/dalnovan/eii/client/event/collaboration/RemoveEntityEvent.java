/*
 * Result event for removing an entity, holding its uuid, a success flag and the inherited Error.
 * As in LeaveCollaborationEvent, the flag comes from the sender and is not derived from the error.
 */
package net.dalnovan.eii.client.event.collaboration;

import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class RemoveEntityEvent extends ErrorEvent {
    private final String mEntityUuid;
    private final boolean mSuccess;
    public RemoveEntityEvent(String entityUuid, boolean success, Error error) {
        super(error);
        mEntityUuid = entityUuid;
        mSuccess = success;
    }
    public String getEntityUuid() {
        return mEntityUuid;
    }
    public boolean isSuccess() {
        return mSuccess;
    }
}
