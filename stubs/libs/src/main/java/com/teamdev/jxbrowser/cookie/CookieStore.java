// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.cookie;

import com.teamdev.jxbrowser.internal.NetworkHooks;

/**
 * The cookies the pages keep. WebView keeps them in the process-wide java.net cookie handler, so
 * all engines share them.
 */
public final class CookieStore {

    private final NetworkHooks mHooks;

    public CookieStore(NetworkHooks hooks) {
        mHooks = hooks;
    }

    /** Deletes all cookies and returns how many were deleted. */
    public int deleteAll() {
        return mHooks.deleteAllCookies();
    }
}
