/*
 * Implements the collaboration endpoints against the device registration's base URL. Each method
 * builds a request under /world/v1/world/collaboration and sends it through BaseApi's asyncRequest
 * or codeRequest with the status it expects. It then parses the JSON body inside the callback,
 * before BaseApi closes the response. List and single-collaboration reads share returnCollabs and
 * returnOneCollab, and Boolean operations use codeRequest. invite differs: it serialises its
 * request with toString and calls the HTTP client directly.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import java.util.List;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.CollaborationTemplate;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.data.Policy;
import net.dalnovan.eii.client.event.invite.ResourceChannel;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.CollaborationCreateRequest;
import net.dalnovan.eii.client.http.rest.data.CollaborationResponse;
import net.dalnovan.eii.client.http.rest.data.CollaborationTemplateResponse;
import net.dalnovan.eii.client.http.rest.data.CollaborationsResponse;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.GetInvitationResponse;
import net.dalnovan.eii.client.http.rest.data.InviteRequest;
import net.dalnovan.eii.client.http.rest.data.InviteResponse;
import net.dalnovan.eii.client.http.rest.data.InvitesResponse;
import net.dalnovan.eii.client.http.rest.data.MembersResponse;
import net.dalnovan.eii.client.http.rest.data.RemovalRequest;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CollaborationApiDefault extends BaseApi implements CollaborationApi {

    /**
     * Gson from Policy.getPolicyReader(), used for request bodies and for most responses, so those
     * payloads go through its configuration.
     */
    private final Gson mGson = Policy.getPolicyReader();

    public CollaborationApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Override
    public void getMine(Result<net.dalnovan.eii.client.http.Error, List<Collaboration>> result, DeliveryType... methods) {
        // getMine and create use the same path: GET here returns a list through returnCollabs, and
        // both pass methods through append.
        Request request = getRequestBuilder()
                .url(append(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/collaboration", methods))
                .get()
                .build();
        returnCollabs(request, result);
    }

    @Override
    public void create(CollaborationCreateRequest definition, Result<net.dalnovan.eii.client.http.Error, Collaboration> result, DeliveryType... methods) {
        // create expects 201 rather than 200; any other code reaches result as an error built by
        // checkResponse.
        RequestBody body = RequestBody.create(OK_HTTP_JSON, mGson.toJson(definition));
        Request request = getRequestBuilder()
                .url(append(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/collaboration", methods))
                .post(body)
                .build();
        returnOneCollab(request, 201, result);
    }

    @Override
    public void get(String collaborationUuid, Result<net.dalnovan.eii.client.http.Error, Collaboration> result, DeliveryType... methods) {
        Request request = getRequestBuilder()
                .url(append(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/collaboration/%s", collaborationUuid), methods))
                .get()
                .build();
        // A single fetch expects 200 and goes through the same unwrapping as create.
        returnOneCollab(request, 200, result);
    }

    @Override
    public void getInvitation(String invitationUuid, Result<net.dalnovan.eii.client.http.Error, GetInvitationResponse> result) {

        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/collaboration/invite/%s", invitationUuid))
                .get()
                .build();
        // checkResponse only hands over a response with the expected code, so the inner check
        // mirrors it; on failure the Error from BaseApi is forwarded with a null value. This
        // response is parsed with a plain Gson, not the policy reader.
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                GetInvitationResponse resp = new Gson().fromJson(response.body().charStream(), GetInvitationResponse.class);
                logCID(resp, request);
                result.onResult(null, resp);
            } else {
                result.onResult(error, null);
            }
        });
    }

    @Override
    public void getPendingInvites(Result<net.dalnovan.eii.client.http.Error, List<Invitation>> result) {

        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/collaboration/invite")
                .get()
                .build();
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                InvitesResponse invites = mGson.fromJson(response.body().charStream(), InvitesResponse.class);
                logCID(invites, request);
                result.onResult(null, invites.getInvitations());
            } else {
                result.onResult(error, null);
            }
        });
    }

    @Override
    public void invite(String collaborationUuid, String identityUuid, ResourceChannel channel, String telephone, Result<net.dalnovan.eii.client.http.Error, Invitation> result) {

        InviteRequest inviteRequest = new InviteRequest(identityUuid, channel, telephone);
        // The body is InviteRequest's own toString output, not Gson output, so the JSON sent
        // depends on that method.
        RequestBody body = RequestBody.create(OK_HTTP_JSON, inviteRequest.toString());
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/collaboration/%s/invite", collaborationUuid))
                .post(body)
                .build();
        // Calls the HTTP client directly instead of asyncRequest, so the unpublished check and
        // checkResponse's 401 handling do not apply here. Both 200 and 201 count as success, and a
        // missing body is reported through responseError.
        getHttpClient().newCall(request, (error, response) -> {
            if (error != null) {
                logError(error, request, response);
                result.onResult(error, null);
            } else if ((response.code() != 200 && response.code() != 201) || response.body() == null) {
                result.onResult(responseError(response), null);
            } else {
                InviteResponse inviteResponse = mGson.fromJson(response.body().charStream(), InviteResponse.class);
                logCID(inviteResponse, request);
                result.onResult(null, inviteResponse.getInvitation());
            }
        });
    }

    @Override
    public void uninvite(String collaborationUuid, String inviteUuid, Result<net.dalnovan.eii.client.http.Error, Boolean> result) {
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/collaboration/%s/invite/%s", collaborationUuid, inviteUuid))
                .delete()
                .build();
        // DELETE of one invitation; the result is true only on a 200 reply that has a body.
        codeRequest(request, result, 200);
    }

    @Override
    public void getMembers(String collaborationUuid, Result<net.dalnovan.eii.client.http.Error, List<Member>> result) {
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/collaboration/%s/member", collaborationUuid))
                .get()
                .build();
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                MembersResponse members = mGson.fromJson(response.body().charStream(), MembersResponse.class);
                logCID(members, request);
                result.onResult(null, members.getMembers());
            } else {
                result.onResult(error, null);
            }
        });
    }

    @Override
    public void removeMe(String collaborationUuid, Result<net.dalnovan.eii.client.http.Error, Boolean> result) {
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/collaboration/%s/member", collaborationUuid))
                .delete()
                .build();
        // DELETE on the member path with no member id, the same path that getMembers reads with
        // GET.
        codeRequest(request, result, 200);
    }

    @Override
    public void removeResource(String collaborationUuid, String memberUuid, Result<net.dalnovan.eii.client.http.Error, Boolean> result) {
        RemovalRequest removalRequest = new RemovalRequest(memberUuid);
        // A removal is a POST carrying the member UUID in the body, and it is answered with 202.
        RequestBody body = RequestBody.create(OK_HTTP_JSON, mGson.toJson(removalRequest));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/collaboration/%s/removal", collaborationUuid))
                .post(body)
                .build();
        codeRequest(request, result, 202);
    }

    @Override
    public void getLimitedCollaborations(Result<net.dalnovan.eii.client.http.Error, List<Collaboration>> result) {
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/collaboration/limited")
                .get()
                .build();
        returnCollabs(request, result);
    }

    @Override
    public void getTemplate(CollaborationTemplate template, Result<net.dalnovan.eii.client.http.Error, CollaborationTemplateResponse> result) {
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/collaboration/template/key/%s", template))
                .get()
                .build();
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                CollaborationTemplateResponse ctr = mGson.fromJson(response.body().charStream(), CollaborationTemplateResponse.class);
                logCID(ctr, request);
                result.onResult(null, ctr);
            } else {
                result.onResult(error, null);
            }
        });
    }

    /**
     * Shared by create (201) and get (200): parses a CollaborationResponse and delivers only the
     * inner Collaboration.
     */
    private void returnOneCollab(Request request, int expected, Result<net.dalnovan.eii.client.http.Error, Collaboration> result) {
        asyncRequest(request, expected, (error, response) -> {
            if (error == null && response.code() == expected && response.body() != null) {
                CollaborationResponse payload = mGson.fromJson(response.body().charStream(), CollaborationResponse.class);
                logCID(payload, request);
                result.onResult(null, payload.getCollaboration());
            } else {
                result.onResult(error, null);
            }
        });
    }

    /**
     * Shared by getMine and getLimitedCollaborations: it expects 200 and unwraps the list from
     * CollaborationsResponse.
     */
    private void returnCollabs(Request request, Result<net.dalnovan.eii.client.http.Error, List<Collaboration>> result) {
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                CollaborationsResponse cargo = mGson.fromJson(response.body().charStream(), CollaborationsResponse.class);
                logCID(cargo, request);
                result.onResult(null, cargo.getCollaborations());
            } else {
                result.onResult(error, null);
            }
        });
    }

}
