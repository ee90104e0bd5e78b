// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.internal.Fx;
import com.teamdev.jxbrowser.internal.Observers;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;

/**
 * Loads pages into a browser's WebEngine. Each URL the page moves to (a load or a server
 * redirect) is first shown to the engine's BeforeUrlRequestCallback, which may send the page to
 * another URL instead; a failed load, other than one so redirected, is reported as
 * FrameLoadFailed.
 */
public final class Navigation {

    private static final long WAIT_SLICE_MILLIS = 100;

    private final Browser mBrowser;
    private final Observers mObservers = new Observers();
    private final List<CountDownLatch> mWaiters = new CopyOnWriteArrayList<>();
    /** The last URL the callback redirected away from; its failure is not reported. FX thread. */
    private String mRedirectedUrl;

    public Navigation(Browser browser) {
        mBrowser = browser;
    }

    public void loadUrl(String url) {
        mBrowser.checkOpen();
        Fx.run(() -> load(url));
    }

    /** Loads the URL and waits until the page has loaded or failed; not on the FX thread. */
    public void loadUrlAndWait(String url, Duration timeout) {
        mBrowser.checkOpen();
        if (Platform.isFxApplicationThread()) {
            throw new IllegalStateException("loadUrlAndWait would block the FX thread");
        }
        CountDownLatch done = new CountDownLatch(1);
        Fx.call(() -> {
            mWaiters.add(done);
            load(url);
            return null;
        });
        long deadline = System.nanoTime() + timeout.toNanos();
        try {
            while (!done.await(Math.min(TimeUnit.MILLISECONDS.toNanos(WAIT_SLICE_MILLIS),
                    Math.max(0, deadline - System.nanoTime())), TimeUnit.NANOSECONDS)) {
                if (mBrowser.isClosed()) {
                    throw new IllegalStateException("The browser was closed while loading " + url);
                }
                if (System.nanoTime() >= deadline) {
                    throw new IllegalStateException("Loading " + url + " took longer than " + timeout,
                            new TimeoutException());
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while loading " + url, e);
        } finally {
            mWaiters.remove(done);
        }
    }

    public void reload() {
        mBrowser.checkOpen();
        Fx.run(() -> {
            if (!mBrowser.isClosed()) {
                mBrowser.webView().getEngine().reload();
            }
        });
    }

    /** Observes navigation events (FrameLoadFailed). */
    public <E> void on(Class<E> type, Observer<E> observer) {
        // Nothing is returned here, while JxBrowser's on returns a Subscription that can remove
        // the observer; Navigation never removes observers added here.
        mObservers.add(type, observer);
    }

    /** Follows the loads of the browser's WebEngine, for the stand-in. FX thread. */
    public void attach(WebEngine engine) {
        // Only changes of the page's own location reach BeforeUrlRequestCallback here, while
        // JxBrowser asks it before every request, including images, scripts and other
        // sub-resources.
        engine.locationProperty().addListener((obs, oldUrl, newUrl) -> beforeRequest(newUrl));
        engine.getLoadWorker().stateProperty().addListener((obs, oldState, newState) -> {
            if (newState == Worker.State.SUCCEEDED) {
                releaseWaiters();
            } else if (newState == Worker.State.FAILED) {
                String url = engine.getLocation();
                if (url != null && url.equals(mRedirectedUrl)) {
                    return; // replaced by the redirect target, which is loading
                }
                releaseWaiters();
                mObservers.fire(new FrameLoadFailed(url));
            }
        });
    }

    private void beforeRequest(String url) {
        if (url == null || url.isEmpty() || mBrowser.isClosed()) {
            return;
        }
        Optional<BeforeUrlRequestCallback> callback =
                mBrowser.engine().network().callback(BeforeUrlRequestCallback.class);
        if (callback.isEmpty()) {
            return;
        }
        BeforeUrlRequestCallback.Response response =
                callback.get().on(new BeforeUrlRequestCallback.Params(new UrlRequest(url)));
        if (response != null && response.redirectUrl().isPresent()) {
            mRedirectedUrl = url;
            String target = response.redirectUrl().get();
            // not inside WebView's own load event
            Platform.runLater(() -> load(target));
        }
    }

    private void releaseWaiters() {
        for (CountDownLatch waiter : mWaiters) {
            waiter.countDown();
        }
    }

    private void load(String url) {
        if (!mBrowser.isClosed()) {
            mBrowser.webView().getEngine().load(toUrl(url));
        }
    }

    /**
     * A URL with a scheme is kept; anything else is taken as a file path, possibly followed by a
     * query or fragment, and made a file URL.
     */
    private static String toUrl(String url) {
        if (url == null || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
            return url;
        }
        int cut = url.length();
        for (char mark : new char[] {'?', '#'}) {
            int index = url.indexOf(mark);
            if (index >= 0 && index < cut) {
                cut = index;
            }
        }
        try {
            return Paths.get(url.substring(0, cut)).toAbsolutePath().toUri().toString()
                    + url.substring(cut);
        } catch (InvalidPathException e) {
            return url;
        }
    }
}
