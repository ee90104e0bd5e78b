/*
 * Adapts an OkHttpClient to HttpClient: the callback form enqueues the call and reports through
 * Result, and the blocking form executes it on the calling thread.
 */
package net.dalnovan.eii.client.http.wrapper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.dalnovan.eii.client.http.Result;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class OkHttpWrapper implements HttpClient {
    private final OkHttpClient mOkHttpClient;

    OkHttpWrapper(OkHttpClient client) {
        mOkHttpClient = client;
    }


    @Override
    public void newCall(Request request, Result<net.dalnovan.eii.client.http.Error, Response> result) {
        // Every HTTP status, including 401 and 500, arrives through onResponse with a null error.
        // Only an IOException, whether from the network or an interceptor, reaches onFailure. The
        // receiver owns the Response and must close it.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.onResult(new net.dalnovan.eii.client.http.Error(e), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                result.onResult(null, response);
            }
        });
    }

    @Override
    public Response newCall(Request request) throws IOException {
        return mOkHttpClient.newCall(request).execute();
    }

    @Override
    public HttpClient clone(long readWriteTimeoutMilli) {
        // newBuilder keeps the interceptors, connect timeout and pool, so a clone of an
        // authenticated client still refreshes through the same interceptor instance.
        OkHttpClient another = mOkHttpClient.newBuilder()
                .readTimeout(readWriteTimeoutMilli, TimeUnit.MILLISECONDS)
                .writeTimeout(readWriteTimeoutMilli, TimeUnit.MILLISECONDS)
                .build();
        return new OkHttpWrapper(another);
    }

    int readTimeoutMillis() {
        return mOkHttpClient == null ? -1 : mOkHttpClient.readTimeoutMillis();
    }

    int writeTimeoutMillis() {
        return mOkHttpClient == null ? -1 : mOkHttpClient.writeTimeoutMillis();
    }

}
