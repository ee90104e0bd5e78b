/*
 * Wraps a GetInvitationResponse for posting as an event. It carries no Error, and the response is
 * exposed unchanged through getResponse.
 */
package net.dalnovan.eii.client.event.invite;

import net.dalnovan.eii.client.http.rest.data.GetInvitationResponse;

public class IssuedInviteMissingGuestDetails {
    private final GetInvitationResponse mResponse;

    public IssuedInviteMissingGuestDetails(final GetInvitationResponse response) {
        mResponse = response;
    }

    public GetInvitationResponse getResponse() {
        return mResponse;
    }
}
