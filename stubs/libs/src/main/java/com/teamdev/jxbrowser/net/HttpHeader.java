// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.net;

/** One HTTP header line. */
public final class HttpHeader {

    private final String mName;
    private final String mValue;

    public HttpHeader(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String name() {
        return mName;
    }

    public String value() {
        return mValue;
    }
}
