/*
 * Carries the UUID of an invitation that is being withdrawn, with the Error kept by the ErrorEvent
 * base.
 */
package net.dalnovan.eii.client.event.invite;

import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class UninviteEntityEvent extends ErrorEvent {
    private final String mUuid;

    public UninviteEntityEvent(final String invitationUuid, final Error error) {
        super(error);
        mUuid = invitationUuid;
    }

    public String getInvitationUuid() {
        return mUuid;
    }
}
