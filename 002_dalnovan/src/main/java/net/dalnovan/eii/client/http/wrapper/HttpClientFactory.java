/*
 * Builds HttpClient wrappers over one shared OkHttpClient. Clients derived with newBuilder share
 * its connection pool and dispatcher. The authenticated variant adds a fresh OkHttpInterceptor on
 * each call, so the refresh lock and timestamps belong to each created client.
 */
package net.dalnovan.eii.client.http.wrapper;

import java.util.concurrent.TimeUnit;

import net.dalnovan.eii.client.Environment;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.rest.RestCallback;

import okhttp3.OkHttpClient;

public final class HttpClientFactory {
    private static final OkHttpClient BASE_CLIENT;

    private HttpClientFactory() {
    }

    static {
        BASE_CLIENT = new OkHttpClient();
    }

    public static HttpClient create(ClientAuth clientAuth, Environment environment, RestCallback callback,
            long readWriteTimeoutMilli) {
        // One value sets the connect, read and write timeouts alike, so 30000 gives each of them
        // 30 seconds.
        OkHttpClient client = BASE_CLIENT
                .newBuilder()
                .connectTimeout(readWriteTimeoutMilli, TimeUnit.MILLISECONDS)
                .readTimeout(readWriteTimeoutMilli, TimeUnit.MILLISECONDS)
                .writeTimeout(readWriteTimeoutMilli, TimeUnit.MILLISECONDS)
                .addInterceptor(new OkHttpInterceptor(clientAuth, environment, callback))
                .build();
        return new OkHttpWrapper(client);
    }

    public static HttpClient create() {
        // No interceptor is added here, so requests carry no Authorization header and keep
        // OkHttp's default timeouts.
        return new OkHttpWrapper(BASE_CLIENT);
    }

    public static OkHttpClient getBaseClient() {
        return BASE_CLIENT;
    }
}
