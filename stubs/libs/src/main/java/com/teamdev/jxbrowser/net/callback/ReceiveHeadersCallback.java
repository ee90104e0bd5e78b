// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.UrlRequest;

import java.util.List;

/**
 * Told the status code and headers of each HTTP response the pages receive. Called on a network
 * thread. WebView offers no way to change the headers, so the response is not applied.
 */
@FunctionalInterface
public interface ReceiveHeadersCallback {

    Response on(Params params);

    final class Params {

        private final UrlRequest mUrlRequest;
        private final int mResponseCode;
        private final List<HttpHeader> mHttpHeaders;

        public Params(UrlRequest urlRequest, int responseCode, List<HttpHeader> httpHeaders) {
            mUrlRequest = urlRequest;
            mResponseCode = responseCode;
            mHttpHeaders = httpHeaders;
        }

        public UrlRequest urlRequest() {
            return mUrlRequest;
        }

        public int responseCode() {
            return mResponseCode;
        }

        public List<HttpHeader> httpHeaders() {
            return mHttpHeaders;
        }
    }

    final class Response {

        private final List<HttpHeader> mHttpHeaders;

        private Response(List<HttpHeader> httpHeaders) {
            mHttpHeaders = httpHeaders;
        }

        public static Response override(List<HttpHeader> httpHeaders) {
            return new Response(httpHeaders);
        }
    }
}
