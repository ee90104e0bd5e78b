/*
 * Creates and deletes video media in a collaboration. Creation POSTs a MediaRequest built from the
 * collaboration UUID, this device's UUID, the VIDEO_STREAM type, the VIDEO subtype and the label,
 * then expects status 201 and returns the Media taken from CreateMediaResponse. Deletion sends a
 * DELETE to a path made of both UUIDs and reports a Boolean through codeRequest.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.CreateMediaResponse;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.MediaRequest;

import okhttp3.Request;
import okhttp3.RequestBody;

public class VideoApiDefault extends BaseApi implements  VideoApi{

    public VideoApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Override
    public void createVideoMedia(String collaborationUuid, String label, Result<Error, Media> result, DeliveryType... methods) {
        MediaRequest mediaRequest = new MediaRequest(collaborationUuid, getDevice().getDeviceUuid(), Media.Type.VIDEO_STREAM, Media.Subtype.VIDEO, label);
        RequestBody body = RequestBody.create(OK_HTTP_JSON, new Gson().toJson(mediaRequest));
        Request request = getRequestBuilder()
                .url(append(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/video", methods))
                .post(body)
                .build();
        // Creation expects 201 rather than 200, so both the value given to asyncRequest and the
        // check in the callback use 201. A 200 reply would take the error branch.
        asyncRequest(request, 201, (error, response) -> {
            if (error == null && response.code() == 201 && response.body() != null) {
                CreateMediaResponse cmr = new Gson().fromJson(response.body().charStream(), CreateMediaResponse.class);
                logCID(cmr, request);
                result.onResult(null, cmr.getMedia());
            } else {
                result.onResult(error, null);
            }
        });
    }

    @Override
    public void deleteVideoMedia(String collaborationUuid, String mediaUuid, Result<Error, Boolean> result) {
        // For collaboration "C" and media "M", the path is "/world/v1/world/video/C/M".
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/video/%s/%s", collaborationUuid, mediaUuid))
                .delete()
                .build();
        codeRequest(request, result, 200);
    }



}
