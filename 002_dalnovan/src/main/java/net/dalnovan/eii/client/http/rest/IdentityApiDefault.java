/*
 * Fetches a single identity with a GET built from the device registration's base URL and the given
 * uuid. The identity is unwrapped from the IdentityResponse envelope and passed to the callback.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.IdentityResponse;

import okhttp3.Request;

public class IdentityApiDefault extends BaseApi implements IdentityApi {

    public IdentityApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Override
    public void get(String identityUUID, Result<Error, Identity> result) {

        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/identity/id/%s", identityUUID))
                .get()
                .build();

        // Any error, non-200 status or empty body sends the error argument and a null identity to
        // the caller, so an identity is never delivered together with an error.
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                IdentityResponse resp = new Gson().fromJson(response.body().charStream(), IdentityResponse.class);
               logCID(resp, request);
                result.onResult(null, resp.getIdentity());
            } else {
                result.onResult(error, null);
            }
        });
    }
}
