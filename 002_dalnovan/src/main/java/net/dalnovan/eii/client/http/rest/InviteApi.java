/*
 * Declares the invitation calls: listing the current user's invitations, accepting or declining
 * one for a collaboration with an RSVP body, and sending a receipt for it.
 */
package net.dalnovan.eii.client.http.rest;

import java.util.List;

import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.InviteResponseRequest;

public interface InviteApi {

    void getMine(Result<Error, List<Invitation>> result);

    void accept(InviteResponseRequest rsvp, String collaborationUuid, Result<Error, Boolean> result);

    void decline(InviteResponseRequest rsvp, String collaborationUuid, Result<Error, Boolean> result);

    void receipt(String invitationUuid, String collaborationUuid, Result<Error, Boolean> result);
}
