/*
 * Issues a GET for the caller's organization, with delivery types added to the URL by append. The
 * whole reply is parsed into GetOrganizationRes and passed on unchanged.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.GetOrganizationRes;

import okhttp3.Request;

public class OrganizationApiDefault extends BaseApi implements OrganizationApi {

    /**
     * Created once in the constructor and reused for every response this object parses.
     */
    private final Gson mGson;

    public OrganizationApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
        this.mGson = new Gson();
    }

    @Override
    public void getMine(Result<Error, GetOrganizationRes> result, DeliveryType... methods) {
        String path = "/world/v1/world/organization";
        // Starts from a bare OkHttp Request.Builder instead of getRequestBuilder(), so whatever
        // that helper presets is not part of this request.
        Request request = new Request.Builder()
                .url(append(getClientAuth().getDeviceRegistration().getBaseUrl() + path, methods))
                .get()
                .build();
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                GetOrganizationRes res = mGson.fromJson(response.body().charStream(), GetOrganizationRes.class);
                logCID(res, request);
                result.onResult(null, res);
            } else {
                result.onResult(error, null);
            }
        });
    }
}
