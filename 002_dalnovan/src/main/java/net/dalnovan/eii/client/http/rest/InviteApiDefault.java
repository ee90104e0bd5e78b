/*
 * Implements the invitation calls against the world service. getMine issues a GET, parses an
 * InvitesResponse and delivers its invitation list. accept, decline and receipt each POST a JSON
 * body to a path keyed by the collaboration uuid. They leave status checking to codeRequest with
 * an expected code of 200, so their callback carries a Boolean rather than a parsed body.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import java.util.List;

import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.InviteResponseRequest;
import net.dalnovan.eii.client.http.rest.data.InvitesResponse;
import net.dalnovan.eii.client.http.rest.data.ReceiveInviteRequest;

import okhttp3.Request;
import okhttp3.RequestBody;

public class InviteApiDefault extends BaseApi implements InviteApi {

    public InviteApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Override
    public void getMine(Result<Error, List<Invitation>> result) {

        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/invite")
                .get()
                .build();

        // The list is delivered only when there is no error, the status is 200 and a body exists;
        // otherwise the caller gets the error argument and null.
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                InvitesResponse resp = new Gson().fromJson(response.body().charStream(), InvitesResponse.class);
                logCID(resp, request);
                result.onResult(null, resp.getInvitations());
            } else {
                result.onResult(error, null);
            }
        });
    }

    @Override
    public void accept(InviteResponseRequest rsvp, String collaborationUuid, Result<Error, Boolean> result) {

        // The RSVP object is serialized as is; accept and decline send the same kind of body and
        // differ only in the last path segment.
        RequestBody body = RequestBody.create(OK_HTTP_JSON, new Gson().toJson(rsvp));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        String.format("/world/v1/world/invite/%s/accept", collaborationUuid))
                .post(body)
                .build();

        codeRequest(request, result, 200);
    }

    @Override
    public void decline(InviteResponseRequest rsvp, String collaborationUuid, Result<Error, Boolean> result) {

        RequestBody body = RequestBody.create(OK_HTTP_JSON, new Gson().toJson(rsvp));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        String.format("/world/v1/world/invite/%s/decline", collaborationUuid))
                .post(body)
                .build();

        codeRequest(request, result, 200);
    }

    @Override
    public void receipt(String invitationUuid, String collaborationUuid, Result<Error, Boolean> result) {

        // Unlike accept and decline, the body here is built from the invitation uuid alone, while
        // the collaboration uuid only selects the path.
        ReceiveInviteRequest receipt = new ReceiveInviteRequest(invitationUuid);
        RequestBody body = RequestBody.create(OK_HTTP_JSON, new Gson().toJson(receipt));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        String.format("/world/v1/world/invite/%s/receive", collaborationUuid))
                .post(body)
                .build();

        codeRequest(request, result, 200);
    }
}
