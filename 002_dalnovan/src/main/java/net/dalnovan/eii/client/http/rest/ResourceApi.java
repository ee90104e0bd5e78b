/*
 * Fetches the caller's resources as selector items from the world resource path and delivers the
 * list unwrapped from SelectorItemsResponse; the one method is marked deprecated.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import java.util.List;

import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.SelectorItemsResponse;

import okhttp3.Request;

public class ResourceApi extends BaseApi {

    public ResourceApi(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Deprecated
    public void getMyResources(Result<Error, List<SelectorItem>> result) {
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/resource")
                .get()
                .build();
        // Only a reply with no error, status 200 and a body is parsed and has its CID logged; any
        // other outcome passes the error argument and null on.
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                SelectorItemsResponse items = new Gson().fromJson(response.body().charStream(), SelectorItemsResponse.class);
                logCID(items, request);
                result.onResult(null, items.getSelectorItems());
            } else {
                result.onResult(error, null);
            }
        });
    }

}
