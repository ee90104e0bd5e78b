/*
 * Sends a guest's details as JSON in a POST to the world guest-details path for the given uuid.
 * When the asynchronous request finishes, the parsed reply goes to the caller's Result callback.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import net.dalnovan.eii.client.data.GuestDetails;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.CidResponse;
import net.dalnovan.eii.client.http.rest.data.GetInvitationResponse;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GuestApiDefault extends BaseApi implements GuestApi {

    public GuestApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Override
    public void updateGuestDetails(String uuid, GuestDetails guestDetails, Result<Error, CidResponse> result) {
        RequestBody body = RequestBody.create(OK_HTTP_JSON, new Gson().toJson(guestDetails));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/guest/%s/details", uuid))
                .post(body)
                .build();
        // Success needs no error, status 200 and a body. Otherwise the caller gets the error
        // argument as is, so if it was null and only the status or body check failed, both values
        // passed on are null.
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                CidResponse resp = new Gson().fromJson(response.body().charStream(), GetInvitationResponse.class);
                logCID(resp, request);
                result.onResult(null, resp);
            } else {
                result.onResult(error, null);
            }
        });
    }
}
