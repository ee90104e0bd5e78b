/*
 * Fetches one entity from the world service with a GET on /world/v1/world/entity/{uuid} and passes
 * the parsed EntityResponse to the caller's Result. Success requires a null error, status 200 and
 * a body; any other outcome forwards the received error with a null response.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import java.net.HttpURLConnection;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;

import okhttp3.Request;

public class EntityApiDefault extends BaseApi implements EntityApi {

    public EntityApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Override
    public void get(String entityUUID, Result<Error, EntityResponse> result) {
        // String.format inserts the UUID into the path as passed, with no escaping.
        final Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                String.format("/world/v1/world/entity/%s", entityUUID))
                .get()
                .build();
        asyncRequest(request,
                HttpURLConnection.HTTP_OK,
                (error, response) -> {
                    if (error == null &&
                            response.code() == HttpURLConnection.HTTP_OK &&
                            response.body() != null) {
                        final EntityResponse resp =
                                new Gson().fromJson(response.body().charStream(), EntityResponse.class);
                        logCID(resp, request);
                        result.onResult(null, resp);
                    } else {
                        result.onResult(error, null);
                    }
                });
    }
}
