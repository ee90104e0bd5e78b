/*
 * Looks up the SSRC map for one media item with a GET to a media-specific path under the
 * registration's base URL, sent through asyncRequest. A 200 response with a body is parsed into
 * SsrcMapResponse and passed on after logCID. Any other outcome yields the error and a null map.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.SsrcMapResponse;

import okhttp3.Request;

public class SsrcApiDefault extends BaseApi implements SsrcApi {

    public SsrcApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Override
    public void getSsrc(String mediaUuid, Result<Error, SsrcMapResponse> result) {
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/ssrc/media/%s", mediaUuid))
                .get()
                .build();
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                // A new Gson is built for every response because this class keeps no parser field.
                SsrcMapResponse res = new Gson().fromJson(response.body().charStream(), SsrcMapResponse.class);
                logCID(res, request);
                result.onResult(null, res);
            } else {
                result.onResult(error, null);
            }
        });
    }
}
