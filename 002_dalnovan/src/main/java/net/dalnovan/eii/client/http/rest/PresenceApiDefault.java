/*
 * Implements the presence calls. publish builds this device's presence from the RestCallback's
 * current status, the device and the given location, adds a context list, and sends it as a PATCH
 * that codeRequest checks against 200. getContexts reads the contexts from the world service. The
 * three lookups POST a JSON query to the presence service and share handlePresenceResponse to
 * parse the reply into a presence list.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.data.PresenceContext;
import net.dalnovan.eii.client.data.Status;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.PresenceGetContextResponse;
import net.dalnovan.eii.client.http.rest.data.PresenceGetResponse;
import net.dalnovan.eii.client.http.rest.data.PresencePublishRequest;
import net.dalnovan.eii.client.http.rest.data.PresencePublishRequestList;
import net.dalnovan.eii.client.http.rest.data.PresenceRequestByEndpoint;
import net.dalnovan.eii.client.http.rest.data.PresenceRequestByRadius;
import net.dalnovan.eii.client.http.rest.data.PresenceRequestByViewport;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PresenceApiDefault extends BaseApi implements PresenceApi {

    /**
     * Parses every response in this class, with Double values routed through
     * DoubleNullableTypeAdapter; no request body here is written with it.
     */
    private final Gson mGson;

    public PresenceApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
        mGson = new GsonBuilder()
                .registerTypeAdapter(Double.class, new DoubleNullableTypeAdapter())
                .serializeNulls()
                .create();
    }

    @Override
    public void publish(PresenceGetContextResponse presenceContext, Geolocation location, Result<Error, Boolean> result) {
        // The status is read from the RestCallback at the moment of publishing, so each call sends
        // whatever status is current then.
        Status status = getRestCallback().getCurrentStatus();
        Presence presence = new Presence(status, getDevice().getDeviceUuid(), location, null);
        ArrayList<PresenceContext> contextList = new ArrayList<>();
        // SYSTEM always heads the list, and a null context response or null context list leaves it
        // as the only entry. Example: contexts [A, B] where only A is publishable yield [SYSTEM,
        // A]. Nothing removes duplicates, so a publishable SYSTEM in the reply would appear twice.
        contextList.add(PresenceContext.SYSTEM);
        if (presenceContext!=null&&presenceContext.getPresenceContexts()!=null) {
            contextList.addAll(presenceContext.getPresenceContexts().stream()
                    .filter(PresenceContext::isPublishable).collect(Collectors.toList()));
        }
        PresencePublishRequest presenceRequest = new PresencePublishRequest(presence, getDevice(), contextList);
        PresencePublishRequestList list = new PresencePublishRequestList(presenceRequest);
        // The body is the text of PresencePublishRequestList.toString(), not Gson output, labelled
        // with the JSON media type.
        RequestBody body = RequestBody.create(OK_HTTP_JSON, list.toString());

        // Sent as PATCH, and codeRequest turns the outcome into a Boolean against an expected 200.
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/presence")
                .patch(body)
                .build();
        codeRequest(request, result, 200);
    }

    @Override
    public void getContexts(Result<Error, PresenceGetContextResponse> result) {
        // No method is set on the builder, so OkHttp sends a GET by default.
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/presence/contexts")
                .build();

        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                PresenceGetContextResponse res = mGson.fromJson(response.body().charStream(), PresenceGetContextResponse.class);
                logCID(res, request);
                result.onResult(null, res);
            } else {
                result.onResult(error, null);
            }
        });
    }

    @Override
    public void getViewPortPresence(PresenceRequestByViewport presenceRequest, Result<Error, List<Presence>> result) {
        // The query paths sit under the presence service rather than world, and the body type is
        // parsed from the plain application/json string instead of OK_HTTP_JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(presenceRequest));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/presence/v1/presence/viewport")
                .post(body)
                .build();
        handlePresenceResponse(request, result);
    }

    @Override
    public void getRadiusPresence(PresenceRequestByRadius presenceRequest, Result<Error, List<Presence>> result) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(presenceRequest));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/presence/v1/presence/radius")
                .post(body)
                .build();
        handlePresenceResponse(request, result);
    }

    @Override
    public void getEndpointsPresence(PresenceRequestByEndpoint presenceRequest, Result<Error, List<Presence>> result) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(presenceRequest));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/presence/v1/presence/ids")
                .post(body)
                .build();
        handlePresenceResponse(request, result);
    }

    /**
     * Shared by the viewport, radius and endpoint lookups. A reply with no error, status 200 and a
     * body is parsed as PresenceGetResponse and its presence list delivered; anything else yields
     * the error argument and null.
     */
    private void handlePresenceResponse(Request request, Result<Error, List<Presence>> result) {
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                PresenceGetResponse res = mGson.fromJson(response.body().charStream(), PresenceGetResponse.class);
                logCID(res, request);
                result.onResult(null, res.getPresences());
            } else {
                result.onResult(error, null);
            }
        });
    }

}
