/*
 * Builds a GET for a collaboration's media and lets append add the requested delivery types to the
 * URL. The reply is parsed as MediaResponse and its media list is handed to the caller.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import java.util.List;

import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.MediaResponse;

import okhttp3.Request;

public class MediaApiDefault extends BaseApi implements MediaApi {

    public MediaApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Override
    public void getFromCollaboration(String collaborationUUID, Result<Error, List<Media>> result, DeliveryType... deliveryTypes) {

        Request request = getRequestBuilder()
                .url(append(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/media/%s", collaborationUUID), deliveryTypes))
                .get()
                .build();

        asyncRequest(request, 200, (error, response) -> {
            // If any of the three checks fails, the caller gets the error argument and null media.
            if (error == null && response.code() == 200 && response.body() != null) {
                MediaResponse media = new Gson().fromJson(response.body().charStream(), MediaResponse.class);
                logCID(media, request);
                result.onResult(null, media.getMedia());
            } else {
                result.onResult(error, null);
            }
        });
    }
}
