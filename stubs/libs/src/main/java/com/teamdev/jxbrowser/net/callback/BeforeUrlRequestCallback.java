// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.UrlRequest;

import java.util.Optional;

/**
 * Asked before a browser of the engine navigates its page to a URL (each page load and each
 * server redirect); it may let the navigation go on or send the page to another URL instead.
 */
@FunctionalInterface
public interface BeforeUrlRequestCallback {

    Response on(Params params);

    final class Params {

        private final UrlRequest mUrlRequest;

        public Params(UrlRequest urlRequest) {
            mUrlRequest = urlRequest;
        }

        public UrlRequest urlRequest() {
            return mUrlRequest;
        }
    }

    /**
     * Only proceed and redirect are offered, while JxBrowser's Response can also cancel the
     * request.
     */
    final class Response {

        private final String mRedirectUrl;

        private Response(String redirectUrl) {
            mRedirectUrl = redirectUrl;
        }

        public static Response proceed() {
            return new Response(null);
        }

        public static Response redirect(String url) {
            return new Response(url);
        }

        /** The URL to load instead, empty to go on. */
        public Optional<String> redirectUrl() {
            return Optional.ofNullable(mRedirectUrl);
        }
    }
}
