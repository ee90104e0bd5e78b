// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.browser;

import java.util.Optional;

/** The developer tools of a browser. WebView serves no remote debugging page. */
public final class DevTools {

    /**
     * Always empty here, even when the engine options set a remote debugging port, unlike
     * JxBrowser, which then gives the DevTools address.
     */
    public Optional<String> remoteDebuggingUrl() {
        return Optional.empty();
    }
}
