/*
 * Enters this device into the world service's entry endpoint, and later exits or deactivates it.
 * enter fills the device object from getDevice() with the current refresh token, client id and
 * client secret. It then branches on whether the device already has a UUID: firstEntry POSTs and
 * expects 201, reEntry PUTs and expects 202, and both parse an EntryResponse. exit and deactivate
 * go through the inherited codeRequest with 200 expected and report a Boolean. exit takes the
 * device UUID from the client auth, while deactivate reads it from the device object.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import java.net.HttpURLConnection;

import net.dalnovan.eii.client.data.Device;
import net.dalnovan.eii.client.data.Status;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.EntryRequest;
import net.dalnovan.eii.client.http.rest.data.EntryResponse;
import net.dalnovan.eii.client.http.rest.data.LastGaspRequest;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntryApiDefault extends BaseApi implements EntryApi {

    private final static Logger LOG = LoggerFactory.getLogger(EntryApiDefault.class);

    /**
     * Reused for every request body and every response parse in this class.
     */
    private final Gson mGson = new Gson();
    public EntryApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    @Override
    public void enter(Boolean forceLogout, Result<Error, EntryResponse> result) {
        final Device device = getDevice();
        // The guard skips all the getter calls when info logging is off. The deviceId slot is
        // always logged as the literal "omitted", never as the device's value.
        if (LOG.isInfoEnabled()) LOG.info("DeviceInformation: brand={}, deviceId={}, " +
                        "deviceModel={}, deviceVersion={}, label={}, " +
                        "notifiable={}, OS={}, product={}, productVersion={}",
                device.getBrand(), "omitted", device.getDeviceModel(), device.getDeviceVersion(),
                device.getLabel(), device.getNotifiable(), device.getOs(), device.getProduct(),
                device.getProductVersion());
        // A null forceLogout leaves the device's existing flag as it is; true or false overwrites
        // it.
        if (forceLogout != null) {
            device.setForceLogout(forceLogout);
        }
        // These three values are written onto the device object before the branch, so both first
        // entry and re-entry serialize them.
        device.setAuthRefreshToken(getClientAuth().getToken().getRefreshToken());
        device.setClientSecret(getClientAuth().getDeviceRegistration().getClientSecret());
        device.setClientId(getClientAuth().getDeviceRegistration().getClientId());
        // A null UUID takes the POST path that creates one; any non-null value, including an empty
        // string, takes the PUT path.
        if (device.getDeviceUuid() == null) {
            firstEntry(device, result);
        } else {
            reEntry(device, result);
        }
    }

    @Override
    public void exit(Result<Error, Boolean> result) {
        // Sends a GET on /world/v1/world/entry/{deviceUuid}, where the UUID comes from the client
        // auth rather than from the device object.
        final Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        String.format("/world/v1/world/entry/%s", getClientAuth().getDeviceUuid()))
                .get()
                .build();
        codeRequest(request, result, HttpURLConnection.HTTP_OK);
    }

    @Override
    public void deactivate(Status status, Result<Error, Boolean> result) {
        // The last-gasp body pairs the device's UUID with the given running status.
        final LastGaspRequest gasp = new LastGaspRequest(getDevice().getDeviceUuid(), status);
        final RequestBody body = RequestBody.create(OK_HTTP_JSON, mGson.toJson(gasp));
        final Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        "/world/v1/world/entry/last-gasp")
                .post(body)
                .build();
        codeRequest(request, result, HttpURLConnection.HTTP_OK);
    }

    /**
     * Creates the device's entry with a POST; only a 201 response with a body counts as success.
     */
    private void firstEntry(Device device, Result<Error,EntryResponse> result) {
        // This check runs only when the JVM has assertions enabled; enter already guarantees a
        // null UUID on this path.
        assert(device.getDeviceUuid() == null);
        final EntryRequest entryRequest = new EntryRequest(device);
        final RequestBody body = RequestBody.create(OK_HTTP_JSON, mGson.toJson(entryRequest));
        final Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        "/world/v1/world/entry")
                .post(body)
                .build();
        asyncRequest(request, HttpURLConnection.HTTP_CREATED, (error, response) -> {
            if (error == null &&
                    response.code() == HttpURLConnection.HTTP_CREATED &&
                    response.body() != null) {
                final EntryResponse entryResponse =
                        mGson.fromJson(response.body().charStream(), EntryResponse.class);
                logCID(entryResponse, request);
                result.onResult(null, entryResponse);
            } else {
                result.onResult(error,null);
            }
        });
    }

    /**
     * Updates the existing entry with a PUT to the same path firstEntry uses, but success requires
     * 202 instead of 201.
     */
    private void reEntry(Device device, Result<Error, EntryResponse> result) {
        assert(device.getDeviceUuid() != null);
        final EntryRequest entryRequest = new EntryRequest(device);
        final RequestBody body = RequestBody.create(OK_HTTP_JSON, mGson.toJson(entryRequest));
        final Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        "/world/v1/world/entry")
                .put(body)
                .build();
        asyncRequest(request, HttpURLConnection.HTTP_ACCEPTED, (error, response) -> {
            if (error == null &&
                    response.code() == HttpURLConnection.HTTP_ACCEPTED &&
                    response.body() != null) {
                final EntryResponse entryResponse =
                        mGson.fromJson(response.body().charStream(), EntryResponse.class);
                logCID(entryResponse, request);
                result.onResult(null, entryResponse);
            } else {
                result.onResult(error,null);
            }
        });
    }
}
