// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.net;

import java.util.concurrent.CompletableFuture;

/**
 * The HTTP cache of a profile. WebView loads through java.net, which keeps no HTTP cache of its
 * own (no ResponseCache is installed), so there is nothing to remove and clearing completes at
 * once.
 */
public final class HttpCache {

    public CompletableFuture<Void> clear() {
        return CompletableFuture.completedFuture(null);
    }
}
