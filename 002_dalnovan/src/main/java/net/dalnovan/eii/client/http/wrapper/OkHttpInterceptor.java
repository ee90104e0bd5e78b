/*
 * Adds the current authorization headers to each request and, on a 401, refreshes the token at
 * most once and retries. One ReentrantLock orders this: a refresh holds it for its whole network
 * call, and each request takes it briefly before reading headers, so requests wait for any refresh
 * in progress. The start time of each request is compared with the last refresh success and
 * failure times, so that a 401 from a request begun before another thread's refresh reuses that
 * outcome. A success merges, saves and announces the token; a failure reports session expiry and
 * saves null auth.
 */
package net.dalnovan.eii.client.http.wrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.locks.ReentrantLock;

import net.dalnovan.eii.client.Environment;
import net.dalnovan.eii.client.JwtException;
import net.dalnovan.eii.client.SaveStateUtils;
import net.dalnovan.eii.client.event.login.ClientAuthUpdatedEvent;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.TokenUnsafe;
import net.dalnovan.eii.client.http.rest.RestCallback;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class OkHttpInterceptor implements Interceptor {
    private static final Logger LOG = LoggerFactory.getLogger(OkHttpInterceptor.class);
    private static final String REFRESH_TOKEN = "refresh_token";

    private final ReentrantLock mLock = new ReentrantLock();
    private final ClientAuth mClientAuth;
    private final Environment mEnvironment;
    private final RestCallback mRestCallback;

    /**
     * Wall-clock times of the last refresh outcomes; they are written only while mLock is held and
     * compared with request start times.
     */
    private volatile long mLastTokenRefreshSuccess;
    private volatile long mLastTokenRefreshFailure;

    OkHttpInterceptor(ClientAuth clientAuth, Environment environment, RestCallback restCallback) {
        mClientAuth = clientAuth;
        mEnvironment = environment;
        mRestCallback = restCallback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        ReqInfo reqInfo = new ReqInfo();
        Response response = makeRequest(chain, reqInfo);

        // Check token is valid, if not refresh
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Passes this attempt's start time so refreshToken can tell whether another thread
            // already refreshed after the request began.
            RefreshTokenResponse refreshTokenResponse = refreshToken(response, chain, reqInfo.getStartTime());
            // From here on this is the token endpoint's response when a refresh call completed,
            // and the original 401 response otherwise.
            response = refreshTokenResponse.getResponse();

            if (refreshTokenResponse.isSuccess()) {
                // If the refresh was a success, then retry the request
                response.close();
                response = makeRequest(chain, reqInfo);

                // If we're still unauthorized then throw an exception
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new IOException("Token invalid even after successful refresh!");
                }
            }
        }

        return response;
    }

    private Response makeRequest(Chain chain, ReqInfo reqInfo) throws IOException {
        // Block here if we're attempting to refresh (otherwise we'll use an old token)
        mLock.lock();
        mLock.unlock();

        // Stamped before the headers are read, so any refresh that finishes later has a larger
        // time and lets this request's 401 skip its own refresh.
        reqInfo.setStartTime(System.currentTimeMillis());

        // Now that we have the updated token, set the request headers
        Request request = chain.request().newBuilder()
                .header("Authorization", mClientAuth.getAuthorizationHeader())
                .header("X-EDGE-UNITE", mClientAuth.getToken().getIdToken())
                .build();

        logRequest(request);
        // proceed may run again here for the retry and also for the refresh call. OkHttp allows
        // this for interceptors added with addInterceptor, which is how HttpClientFactory adds
        // this one.
        Response response = chain.proceed(request);
        logResponse(request, reqInfo, response);

        return response;
    }

    /**
     * Example: a request started at 100 and got a 401, but another thread's refresh succeeded at
     * 150. Because 100 < 150, this returns success without a network call and the caller retries.
     * Had that refresh failed at 150, this would return failure with the 401. The request
     * refreshes itself only when its start time is at or after both stamps.
     */
    private RefreshTokenResponse refreshToken(Response prevChainRes, Chain chain, long startTime) throws IOException {
        boolean success = false;
        IOException ioException = null;
        Response nextResponse = prevChainRes;
        try {
            mLock.lock();
            if (startTime < mLastTokenRefreshSuccess) {
                success = true;
                LOG.debug("Refresh succeeded more recently than this refresh attempt. Skipping.");
            } else if (startTime < mLastTokenRefreshFailure) {
                LOG.debug("Refresh failed more recently than this refresh attempt. Skipping");
            } else {
                LOG.debug("Refreshing token");
                prevChainRes.close();
                RefreshTokenResponse refreshTokenResponse = refreshToken(chain);
                success = refreshTokenResponse.isSuccess();
                nextResponse = refreshTokenResponse.getResponse();
            }
        } catch (IOException e) {
            LOG.warn("Unable to refresh token", e);
            ioException = e;
        } catch (JwtException e) {
            LOG.warn("Unable to refresh token", e);
        } finally {
            mLock.unlock();
        }

        // An IOException, such as one from a 5xx, is rethrown after unlocking and records no
        // failure time, so the next 401 tries again. A JwtException is only logged and gives a
        // failure.
        if (ioException != null) {
            throw ioException;
        }

        return new RefreshTokenResponse(success, nextResponse);
    }

    /**
     * @param chain chain that provides refresh
     * @throws IOException An IO exception occurrred
     */
    private RefreshTokenResponse refreshToken(Chain chain)
            throws IOException, JwtException {
        // prepare request
        String baseUrl = mClientAuth.getDeviceRegistration().getBaseUrl();
        // Posts a refresh_token grant with the client id to the base URL of the registration. Its
        // only caller holds mLock, so other requests wait for the outcome.
        String url = baseUrl + "/mut/oauth2/access_token";
        RequestBody formBody = new FormBody.Builder()
                .addEncoded("grant_type", REFRESH_TOKEN)
                .addEncoded(REFRESH_TOKEN, mClientAuth.getToken().getRefreshToken())
                .addEncoded("client_id", mClientAuth.getDeviceRegistration().getClientId())
                .build();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .post(formBody).url(url).build();

        // Make the request
        Response response = chain.proceed(request);

        // process response
        TokenUnsafe token = null;
        // Only a 2xx with a body yields new credentials; the body is parsed and then closed here.
        if (response.body() != null && response.code() >= HttpURLConnection.HTTP_OK
                && response.code() <= 299) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("Refresh token succeeded: " + response.code());
            }
            Gson gson = new Gson();
            token = gson.fromJson(response.body().charStream(), TokenUnsafe.class);
            // We no longer need the body
            response.body().close();

            if (LOG.isTraceEnabled()) {
                LOG.trace(" Old Refresh token:" + mClientAuth.getToken().getRefreshToken().hashCode() +
                        " New Refresh token:" + token.getRefreshToken().hashCode());
            }
        } else if (response.code() >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
            // A 5xx is treated as temporary: the exception leaves intercept instead of marking the
            // session expired.
            throw new IOException("Refresh token, unexpected error: " + response.code());
        } else { // This is a non-retriable error. The token can not be refreshed.
            if (LOG.isTraceEnabled()) {
                LOG.trace("Refresh token request:  resCode: " + response.code() +
                        " url:" + url +
                        " getRefreshToken():" + mClientAuth.getToken().getRefreshToken().hashCode());
            }

            if (response.body() == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Refresh token failure: " + response.code() + " message:" + response.message());
                }
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Refresh token failure: " + response.code() + " body:"
                            + response.body().string() + " message:" + response.message());
                }
                response.body().close();
            }
        }

        // Check to see if credentials have changed and notify if so
        final String fqdn = mClientAuth.getDeviceRegistration().getFqdn();
        // The merged token is saved and stamped before listeners hear of it, and the stamp is set
        // before the lock is released so that waiting requests see it.
        if (token != null) {
            mClientAuth.getToken().mergeUpdateToken(token.toSafe(), mEnvironment);
            SaveStateUtils.saveClientAuth(mEnvironment, mClientAuth, fqdn);
            mLastTokenRefreshSuccess = System.currentTimeMillis();

            mEnvironment.postEvent(new ClientAuthUpdatedEvent(mClientAuth));
            mRestCallback.clientAuthUpdate();
            return new RefreshTokenResponse(true, response);
        } else {
            // Any other failure ends the session: the time is stamped, sessionExpired is called
            // and null auth is saved for this fqdn.
            mLastTokenRefreshFailure = System.currentTimeMillis();
            mRestCallback.sessionExpired();
            SaveStateUtils.saveClientAuth(mEnvironment, null , fqdn);
        }

        return new RefreshTokenResponse(false, response);
    }


    private void logRequest(Request request) {
        if (LOG.isTraceEnabled()) {
            String body = null;
            try {
                Request requestCopy = request.newBuilder().build();
                // Only bodies reporting under 1024 bytes are read, and an unknown length of -1
                // also passes. Headers, including Authorization, are never logged.
                if (requestCopy.body() != null
                        && requestCopy.body().contentLength() < 1024L) {

                    Buffer buffer = new Buffer();
                    requestCopy.body().writeTo(buffer);
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    body = gson.toJson(new JsonParser().parse(buffer.readUtf8()));
                }
            } catch (Exception e) {
                // A failure to read or parse the body as JSON is logged as this fixed message
                // instead of failing the request.
                body = "OkHttpInterceptor failed to parse body! This is an error in client commons.";
            }

            LOG.trace("\nHTTP START hash:" + request.hashCode() +
                    "\n    url:  " + request.url() + "\n    body: " +body );
        }
    }

    private void logResponse(Request request, ReqInfo reqInfo, Response response) {
        if (LOG.isTraceEnabled()) {
            // Time elapsed since the start stamped in makeRequest; a start of 1000 and an end of
            // 1250 logs 250ms.
            long time = System.currentTimeMillis() - reqInfo.getStartTime();
            LOG.trace("\nHTTP COMPLETE: request hash: " + request.hashCode() +
                    "\n    time: " + time + "ms");
        }
    }


    /**
     * Pairs the refresh outcome with the response that the caller must next close or return.
     */
    private static class RefreshTokenResponse {
        private final boolean mSuccess;
        private final Response mResponse;

        public RefreshTokenResponse(boolean success, Response response) {
            mSuccess = success;
            mResponse = response;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public Response getResponse() {
            return mResponse;
        }
    }

}
