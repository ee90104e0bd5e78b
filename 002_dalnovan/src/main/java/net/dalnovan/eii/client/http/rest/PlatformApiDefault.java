/*
 * Reads the current platform release from the management service rather than the world service and
 * hands the parsed VersionRes to the caller.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.VersionRes;

import okhttp3.Request;

public class PlatformApiDefault extends BaseApi implements PlatformApi {

    private final Gson mGson;

    public PlatformApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
        this.mGson = new Gson();
    }

    @Override
    public void getCurrentVersion(Result<Error, VersionRes> result) {
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/management/v1/platform/current/release")
                .get()
                .build();
        asyncRequest(request, 200, (error, response) -> {
            // Success is judged on the response alone, so the error argument is not checked here,
            // and no logCID call is made for this reply.
            if (response != null && response.code() == 200 && response.body() != null) {
                VersionRes res = mGson.fromJson(response.body().charStream(), VersionRes.class);
                result.onResult(null, res);
            } else {
                result.onResult(error, null);
            }
        });
    }
}
