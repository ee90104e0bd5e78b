/*
 * Posts a client error report to the world error-logger endpoint, first stamping it with this
 * device's uuid so the caller need not set it.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import net.dalnovan.eii.client.http.rest.data.ErrorLogRequest;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingApi extends BaseApi {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingApi.class.getSimpleName());

    public LoggingApi(ApiBundle apiBundle) {
        super(apiBundle);
    }

    public void logError(ErrorLogRequest logRequest) {
        logRequest.setDeviceUuid(getClientAuth().getDeviceUuid());
        RequestBody body = RequestBody.create(OK_HTTP_JSON, new Gson().toJson(logRequest));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/error-logger")
                .post(body)
                .build();
        // An empty callback discards the outcome, and codeRequest is given 201 rather than 200 as
        // the expected code.
        codeRequest(request, (error, success) -> {}, 201);
    }
}
