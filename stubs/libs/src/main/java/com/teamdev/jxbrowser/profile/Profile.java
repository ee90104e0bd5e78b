// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.profile;

import com.teamdev.jxbrowser.net.HttpCache;

/** A browsing profile of an engine. */
public final class Profile {

    private final HttpCache mHttpCache = new HttpCache();

    public HttpCache httpCache() {
        return mHttpCache;
    }
}
