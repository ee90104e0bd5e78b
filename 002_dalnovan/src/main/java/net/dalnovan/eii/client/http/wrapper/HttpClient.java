/*
 * Abstracts HTTP calls in three forms: an asynchronous call that reports an error or a response, a
 * blocking call, and a copy with new timeouts.
 */
package net.dalnovan.eii.client.http.wrapper;

import java.io.IOException;

import net.dalnovan.eii.client.http.Result;

import okhttp3.Request;
import okhttp3.Response;

public interface HttpClient {
    void newCall(Request request, Result<net.dalnovan.eii.client.http.Error, Response> result);

    Response newCall(Request request) throws IOException;

    HttpClient clone(long readWriteTimeoutMilli);
}
