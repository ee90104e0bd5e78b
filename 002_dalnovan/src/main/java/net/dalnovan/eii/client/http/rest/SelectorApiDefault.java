/*
 * Fetches selector directory listings over HTTP GET and hands each caller a list of SelectorItem
 * through its Result callback. Each public method builds a request from the device registration's
 * base URL plus a fixed selector path and passes the URL and the delivery types through append. It
 * then delegates to selectorHandler, which sends the request with asyncRequest, parses the JSON
 * body with this instance's Gson and unwraps the item list. The base URL is read again on every
 * call rather than being stored.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import java.util.List;

import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.SelectorItemsResponse;

import okhttp3.Request;

public class SelectorApiDefault extends BaseApi implements SelectorApi {
    /**
     * One Gson per instance, reused for every response parsed in selectorHandler.
     */
    private final Gson mGson = new Gson();

    public SelectorApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Override
    public void getRoot(Result<Error, List<SelectorItem>> result, DeliveryType... methods) {
        Request request = getRequestBuilder()
                            .url(append(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/selector/root", methods))
                            .get()
                            .build();
        selectorHandler(request, result);
    }

    @Override
    public void getRootAsOrg(Result<Error, List<SelectorItem>> result, DeliveryType... methods) {
        Request request = getRequestBuilder()
                            .url(append(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/selector/root/organization", methods))
                            .get()
                            .build();
        selectorHandler(request, result);
    }

    @Override
    public void get(String selectorUuid, Result<Error, List<SelectorItem>> result, DeliveryType... methods) {
        // The UUID is formatted into the path, so "A" gives base + "/world/v1/world/selector/A"
        // before append adds the delivery types.
        Request request = getRequestBuilder()
                            .url(append(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/selector/%s", selectorUuid), methods))
                            .get()
                            .build();
        selectorHandler(request, result);
    }

    @Override
    public void getResources(Result<Error, List<SelectorItem>> result, DeliveryType... methods) {
        Request request = getRequestBuilder()
                            .url(append(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/selector/resource", methods))
                            .get()
                            .build();

        selectorHandler(request, result);
    }

    /**
     * Shared by all four endpoints. Success needs no error, status 200 and a non-null body, and in
     * that case the caller gets getSelectorItems() of the parsed SelectorItemsResponse. Any other
     * outcome forwards the error with a null list.
     */
    private void selectorHandler(Request request, Result<Error, List<SelectorItem>> result) {
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                SelectorItemsResponse items = mGson.fromJson(response.body().charStream(), SelectorItemsResponse.class);
                logCID(items, request);
                result.onResult(null, items.getSelectorItems());
            } else {
                result.onResult(error, null);
            }
        });
    }
}
