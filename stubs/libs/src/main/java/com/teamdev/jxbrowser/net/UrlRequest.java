// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.net;

/** A request a page makes. */
public final class UrlRequest {

    /**
     * Only the URL is carried, while JxBrowser's UrlRequest also gives the method and resource
     * type.
     */
    private final String mUrl;

    public UrlRequest(String url) {
        mUrl = url;
    }

    public String url() {
        return mUrl;
    }
}
