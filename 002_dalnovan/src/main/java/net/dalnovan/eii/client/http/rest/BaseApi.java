/*
 * Shared plumbing for the REST API classes. A subclass builds an OkHttp Request, then calls
 * asyncRequest, asyncFileTransferRequest or codeRequest with the status code it expects. An
 * unpublished client is refused with UNPUBLISHED; otherwise the wrapper's callback goes to
 * handleRequest, which either logs a transport error or hands off to checkResponse. checkResponse
 * passes the Response on only for the expected code, turns other codes into an Error built by
 * responseError, and closes the response after the caller's callback returns, so bodies must be
 * read inside that callback.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import net.dalnovan.eii.client.Environment;
import net.dalnovan.eii.client.data.Device;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.CidResponse;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.wrapper.HttpClient;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
abstract class BaseApi {

    /**
     * JSON media type with a UTF-8 charset, used by subclasses when building POST bodies.
     */
    static final MediaType OK_HTTP_JSON = MediaType.parse("application/json; charset=utf-8");

    private final static Logger LOG = LoggerFactory.getLogger(BaseApi.class);

    private static final String CID_FORMAT = "CID: %s%n\t Request: %s %s";
    private static final String LOG_ERROR_FORMAT = "REST Error: %s%n\t Request: %s %s%n\t %s";
    private static final String LOG_CODE_FORMAT = "REST Code: %s%n\t Request: %s %s%n\t %s";

    /**
     * Every getter below delegates to this bundle, so all API classes built from one bundle share
     * the same auth, client, callback and environment.
     */
    private final ApiBundle mApiBundle;

    BaseApi(ApiBundle apiBundle) {
        mApiBundle = apiBundle;
    }

    ClientAuth getClientAuth() {
        return mApiBundle.getClientAuth();
    }

    HttpClient getHttpClient() {
        return mApiBundle.getHttp();
    }

    RestCallback getRestCallback() {
        return mApiBundle.getRestCallback();
    }

    Environment getEnvironment() {
        return mApiBundle.getEnvironment();
    }

    /**
     * Builds a new Device on each call from the environment and registration values read at that
     * moment; nothing is cached.
     */
    Device getDevice() {
        return new Device(
                getEnvironment().getDeviceInformation(),
                getClientAuth().getDeviceRegistration().getClientId(),
                getClientAuth().getDeviceUuid(),
                getEnvironment().getPushNotificationToken()
        );
    }

    /**
     * A new builder each time, so one request's URL or headers never carry into another.
     */
    Request.Builder getRequestBuilder() {
        return new Request.Builder();
    }

    /**
     * The message is only formatted when trace is enabled, which skips the String.format cost
     * otherwise.
     */
    void logCID(CidResponse cidResponse, Request request) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format(CID_FORMAT, cidResponse.getCid(), request.method(), request.url()));
        }
    }

    void asyncRequest(Request request, int code, Result<net.dalnovan.eii.client.http.Error, Response> result) {
        // An unpublished client never reaches the network: the caller gets UNPUBLISHED with a null
        // response, on the calling thread, before this method returns.
        if (!getClientAuth().isUnpublished()) {
            getHttpClient().newCall(request, (error, response) -> handleRequest(request, response, error, code, result));
        } else {
            if (LOG.isWarnEnabled()) {
                LOG.warn(String.format(LOG_ERROR_FORMAT, net.dalnovan.eii.client.http.Error.UNPUBLISHED, request.method(), request.url(), null));
            }
            result.onResult(net.dalnovan.eii.client.http.Error.UNPUBLISHED, null);
        }
    }

    void asyncFileTransferRequest(Request request, int code, Result<net.dalnovan.eii.client.http.Error, Response> result) {
        if (!getClientAuth().isUnpublished()) {
            // A negative configured timeout falls back to 300000, while zero and positive values
            // pass through unchanged. The call then runs on a clone built with that timeout rather
            // than on the shared client.
            long timeout = mApiBundle.getEnvironment().getFileTransferTimeout();
            if (timeout < 0L) timeout = 300000L;
            HttpClient client = getHttpClient().clone(timeout);
            client.newCall(request, (error, response) -> handleRequest(request, response, error, code, result));
        } else {
            if (LOG.isWarnEnabled()) {
                LOG.warn(String.format(LOG_ERROR_FORMAT, net.dalnovan.eii.client.http.Error.UNPUBLISHED, request.method(), request.url(), null));
            }
            result.onResult(net.dalnovan.eii.client.http.Error.UNPUBLISHED, null);
        }
    }

    /**
     * Reports success as a Boolean. It is true only when the code matches and a body exists, and
     * that body is parsed as CidResponse just to log its CID. A matching code with no body gives
     * responseError and false, and an error from asyncRequest is passed through with false.
     */
    void codeRequest(Request request, Result<net.dalnovan.eii.client.http.Error, Boolean> result, int code) {
        asyncRequest(request, code, (error, response) -> {
            if (error != null) {
                result.onResult(error, false);
            } else if (response.code() == code && response.body() != null) {
                CidResponse resp = new Gson().fromJson(response.body().charStream(), CidResponse.class);
                logCID(resp, request);
                result.onResult(null, true);
            } else {
                result.onResult(responseError(response), false);
            }
        });
    }

    /**
     * There are three outcomes. A 401 reports the error and then notifies the session-invalidated
     * callback. Any other unexpected code is logged and reported with the log text as the Error
     * message. The expected code passes the live Response to result.
     */
    protected void checkResponse(Request request, Response response, int expectedCode, Result<net.dalnovan.eii.client.http.Error, Response> result) {
        try {
            // The 401 check comes before the expectedCode check, so even a caller expecting 401
            // gets an error and a session invalidation.
            if (response.code() == 401) {
                result.onResult(responseError(response), null);
                getRestCallback().sessionInvalidated();
            } else if (response.code() != expectedCode) {
                // logResponse consumes the body; its text is reused for the error because an
                // OkHttp body can only be read once.
                String bodyText = logResponse(request, response);

                result.onResult(responseError(response, bodyText), null);
            } else {
                result.onResult(null, response);
            }
        } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Failed to parse json: " + request.url(), e);
            }
            // Only a rejected body is answered here; an exception thrown after the callback's own
            // answer must not answer it a second time.
            if (e instanceof JsonParseException) {
                result.onResult(new net.dalnovan.eii.client.http.Error("Failed to parse json", response.code()), null);
            }
        } finally {
            // Runs after result.onResult has returned, so any body parsing done synchronously in
            // the callback has already finished.
            if (response != null && response.body() != null) {
                response.close();
            }
        }
    }

    /**
     * Adds the device UUID and one deliveryMethod parameter per entry only when delivery types are
     * given. For types A and B this gives urlBase?deviceUuid=U&deliveryMethod=A&deliveryMethod=B.
     * A null or empty array returns urlBase unchanged with no deviceUuid. The '?' is always
     * appended, so urlBase must not already hold a query.
     */
    String append(String urlBase, DeliveryType[] delivery) {
        if (delivery != null && delivery.length > 0) {
            StringBuilder url = new StringBuilder(urlBase);
            url.append("?deviceUuid=").append(getClientAuth().getDeviceUuid());
            for (DeliveryType t : delivery) {
                url.append("&deliveryMethod=").append(t);
            }
            return url.toString();
        } else {
            return urlBase;
        }
    }

    /**
     * A transport error is logged and forwarded together with the response, which may be null.
     * logError reads that response's body, so the body is already consumed when result sees it.
     */
    private void handleRequest(Request request, Response response, net.dalnovan.eii.client.http.Error error, int expectedCode, Result<net.dalnovan.eii.client.http.Error, Response> result) {
        if (error != null) {
            logError(error, request, response);
            result.onResult(error, response);
        } else {
            checkResponse(request, response, expectedCode, result);
        }
    }

    net.dalnovan.eii.client.http.Error responseError(Response resp) {
        return responseError(resp, null);
    }

    /**
     * The message is chosen in this order: body text, then the HTTP status message, then a fixed
     * text for 400, 401, 403 and 404. For example, a 404 with an empty body and an empty status
     * message gives Error("Not found", 404). A body that cannot be read counts as empty.
     */
    private net.dalnovan.eii.client.http.Error responseError(Response resp, String bodyText) {
        String body = bodyText;
        if (body == null && resp.body() != null) {
            try {
                body = resp.body().string();
            } catch (IOException | IllegalStateException ignored) {
            }
        }

        net.dalnovan.eii.client.http.Error error;
        if (!StringUtils.isEmpty(body)) {
            error = new net.dalnovan.eii.client.http.Error(body, resp.code());
        } else if (!StringUtils.isEmpty(resp.message())) {
            error = new net.dalnovan.eii.client.http.Error(resp.message(), resp.code());
        } else {
            switch (resp.code()) {
                case 404:
                    error = new net.dalnovan.eii.client.http.Error("Not found", 404);
                    break;
                case 401:
                    error = new net.dalnovan.eii.client.http.Error("Unauthorized", 401);
                    break;
                case 403:
                    error = new net.dalnovan.eii.client.http.Error("Authentication failure", 403);
                    break;
                case 400:
                    error = new net.dalnovan.eii.client.http.Error("Supplied Information was invalid.", 400);
                    break;
                // This is reached only when resp.message() is empty or null, so other codes keep
                // that empty message with their code.
                default:
                    error = new net.dalnovan.eii.client.http.Error(resp.message(), resp.code());
            }
        }
        return error;
    }

    /**
     * Failures of the error-logger endpoint itself go to warn and all others to error. The
     * returned text is the response's toString plus its body, and building it consumes the body.
     */
    @SuppressWarnings("SameReturnValue")
    String logError(net.dalnovan.eii.client.http.Error error, Request request, Response response) {
        String ret = responseString(response);
        if(request.url().toString().contains("/world/v1/world/error-logger"))
        {
            if (LOG.isWarnEnabled()) {
                LOG.warn(String.format(LOG_ERROR_FORMAT, error, request.method(), request.url(), ret));
            }
        }else {
            if (LOG.isErrorEnabled()) {
                LOG.error(String.format(LOG_ERROR_FORMAT, error, request.method(), request.url(), ret));
            }
        }
            return ret;
    }

    /**
     * Uses the same level choice as logError but reports the status code; the returned text
     * becomes the Error message in checkResponse.
     */
    private String logResponse(Request request, Response response) {
        String ret = responseString(response);
        if(request.url().toString().contains("/world/v1/world/error-logger"))
        {
            if (LOG.isWarnEnabled()) {
                LOG.warn(String.format(LOG_CODE_FORMAT, response.code(), request.method(), request.url(), ret));
            }
        }else {
            if (LOG.isErrorEnabled()) {
                LOG.error(String.format(LOG_CODE_FORMAT, response.code(), request.method(), request.url(), ret));
            }
        }

        return ret;
    }

    /**
     * Returns an empty string for a null response; otherwise it gives the response's toString plus
     * its body on a new line. An unreadable or already consumed body leaves only the toString
     * part.
     */
    private String responseString(Response response) {
        String ret = "";
        if (response != null) {
            ret = response.toString();
            if (response.body() != null) {
                try {
                    ret += String.format("%n\t Body: %s", response.body().string());
                } catch (IOException | IllegalStateException ignored) {
                }
            }
        }
        return ret;
    }

}
