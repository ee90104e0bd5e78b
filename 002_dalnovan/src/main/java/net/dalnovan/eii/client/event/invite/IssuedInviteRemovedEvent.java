/*
 * Wraps a GetInvitationResponse for posting as an event. It has no Error field and returns the
 * response unchanged.
 */
package net.dalnovan.eii.client.event.invite;

import net.dalnovan.eii.client.http.rest.data.GetInvitationResponse;

public class IssuedInviteRemovedEvent {
    private final GetInvitationResponse mResponse;

    public IssuedInviteRemovedEvent(GetInvitationResponse response) {
        mResponse = response;
    }

    public GetInvitationResponse getResponse() {
        return mResponse;
    }
}
