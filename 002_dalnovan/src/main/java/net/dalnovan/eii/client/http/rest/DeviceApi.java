/*
 * Calls two of the world service's device endpoints: a batch query that returns device details for
 * several entities, and a logoff for this device. Both methods build their URL from the device
 * registration's base URL and POST a JSON body. The batch query parses its own response in an
 * asyncRequest callback. logoff leaves status handling to the inherited codeRequest, with 200 as
 * the expected code. One Gson instance serves both methods.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.util.List;

import net.dalnovan.eii.client.data.EntityDevices;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.DeviceBatchRequest;
import net.dalnovan.eii.client.http.rest.data.DeviceBatchResponse;

import okhttp3.Request;
import okhttp3.RequestBody;

public class DeviceApi extends BaseApi {

    /**
     * Shared by getDevices to serialize the batch request and to parse its response.
     */
    private final Gson mGson = new Gson();

    public DeviceApi(ApiBundle apiBundle) {
        super(apiBundle);
    }

    /**
     * Get detailed information about the entity Devices.
     *
     * @param entityUuids list of entity UUID
     * @param result device information callback
     */
    public void getDevices(List<String> entityUuids,
                           Result<Error, List<EntityDevices>> result) {
        // The UUID list is wrapped in a DeviceBatchRequest, so Gson sends a JSON object rather
        // than a bare array.
        final DeviceBatchRequest dbReq = new DeviceBatchRequest(entityUuids);
        final RequestBody body = RequestBody.create(OK_HTTP_JSON, mGson.toJson(dbReq));
        final Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        "/world/v1/world/device/batch/query")
                .post(body)
                .build();
        asyncRequest(request,
                HttpURLConnection.HTTP_OK,
                (error, response) -> {
                    // Only a null error, status 200 and a body produce the parsed entity device
                    // list; everything else delivers the received error with a null list.
                    if (error == null && response.code() == HttpURLConnection.HTTP_OK &&
                            response.body() != null) {
                        final DeviceBatchResponse dbResp =
                                mGson.fromJson(response.body().charStream(), DeviceBatchResponse.class);
                        logCID(dbResp, request);
                        result.onResult(null, dbResp.getEntityDevices());
                    } else {
                        result.onResult(error,null);
                    }
                });
    }

    /**
     * Log off the current device
     */
    public void logoff(Result<Error,Boolean> result) {
        // The body is a one-field object built by hand, of the form {"deviceUuid": <this device's
        // UUID from the client auth>}.
        final JsonObject obj = new JsonObject();
        obj.addProperty("deviceUuid", getClientAuth().getDeviceUuid());
        final RequestBody body = RequestBody.create(OK_HTTP_JSON, obj.toString());
        final Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        "/world/v1/world/device/logoff")
                .post(body)
                .build();
        codeRequest(request, result, HttpURLConnection.HTTP_OK);
    }
}
