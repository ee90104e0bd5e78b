// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.engine;

/** How pages are drawn. WebView always draws into the JavaFX scene, so both act alike. */
public enum RenderingMode {
    HARDWARE_ACCELERATED,
    OFF_SCREEN
}
