// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.permission;

import com.teamdev.jxbrowser.permission.callback.RequestPermissionCallback;

/**
 * The permission callback of one engine. WebView offers pages none of the permissions
 * (geolocation and the like), so the callback is kept but never asked.
 */
public final class Permissions {

    private volatile RequestPermissionCallback mCallback;

    public void set(Class<RequestPermissionCallback> type, RequestPermissionCallback callback) {
        mCallback = callback;
    }
}
