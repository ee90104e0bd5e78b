// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.navigation.event;

/** Reported, on the FX thread, when loading a page fails. */
public final class FrameLoadFailed {

    /**
     * Only the URL is kept, while JxBrowser's FrameLoadFailed also reports the frame and the load
     * error.
     */
    private final String mUrl;

    public FrameLoadFailed(String url) {
        mUrl = url;
    }

    public String url() {
        return mUrl;
    }
}
