/*
 * Fetches the organization's talkgroup list with a GET that takes no arguments and delivers it as
 * OrganizationTalkgroupsRes through the caller's Result. The response is parsed with the Gson held
 * in mGson. An error, a non-200 status or an empty body produces the error with a null value.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import net.dalnovan.eii.client.data.Policy;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.OrganizationTalkgroupsRes;

import okhttp3.Request;

public class TalkgroupApiDefault extends BaseApi implements TalkgroupApi {

    private final Gson mGson;

    public TalkgroupApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
        // Parsing uses the Gson returned by Policy.getPolicyReader() instead of a default one, so
        // whatever settings it carries apply to talkgroup responses.
        mGson = Policy.getPolicyReader();
    }

    @Override
    public void get(Result<Error, OrganizationTalkgroupsRes> result) {
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/organization/talkgroup"))
                .get()
                .build();
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                OrganizationTalkgroupsRes res = mGson.fromJson(response.body().charStream(), OrganizationTalkgroupsRes.class);
                logCID(res, request);
                result.onResult(null, res);
            } else {
                result.onResult(error, null);
            }
        });
    }
}
