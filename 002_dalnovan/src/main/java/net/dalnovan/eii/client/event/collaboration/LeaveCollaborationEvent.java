/*
 * Result event for leaving a collaboration, carrying its uuid, a success flag and the inherited
 * Error. The flag and the error are stored separately, so nothing here ties isSuccess to hasError.
 */
package net.dalnovan.eii.client.event.collaboration;

import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class LeaveCollaborationEvent extends ErrorEvent {
    private final String mCollaborationUuid;
    private final boolean mSuccess;
    public LeaveCollaborationEvent(String collabUuid, boolean success, Error error) {
        super(error);
        mCollaborationUuid = collabUuid;
        mSuccess = success;
    }
    public String getCollaborationUuid() {
        return mCollaborationUuid;
    }
    public boolean isSuccess() {
        return mSuccess;
    }
}
