// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.permission;

/** A permission a page may ask for. */
public enum PermissionType {
    /**
     * Only GEOLOCATION exists here, while JxBrowser's PermissionType defines many more, such as
     * NOTIFICATIONS.
     */
    GEOLOCATION
}
