// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.internal.NetworkHooks;
import com.teamdev.jxbrowser.internal.Observers;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.permission.Permissions;
import com.teamdev.jxbrowser.profile.Profiles;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A browser engine: makes browsers, each one a JavaFX WebView, and holds the settings and
 * callbacks they share. Usable from any thread.
 */
public final class Engine {

    private final EngineOptions mOptions;
    private final NetworkHooks mHooks;
    private final Network mNetwork = new Network();
    private final Permissions mPermissions = new Permissions();
    private final Profiles mProfiles = new Profiles();
    private final CookieStore mCookieStore;
    private final Observers mObservers = new Observers();
    private final List<Browser> mBrowsers = new CopyOnWriteArrayList<>();
    private volatile boolean mClosed;

    private Engine(EngineOptions options) {
        mOptions = options;
        // As an engine's start does, its user data directory (with its parents) is made at once.
        options.userDataDir().ifPresent(dir -> dir.toFile().mkdirs());
        mHooks = NetworkHooks.install();
        mHooks.register(mNetwork);
        mCookieStore = new CookieStore(mHooks);
    }

    public static Engine newInstance(EngineOptions options) {
        return new Engine(options);
    }

    public Browser newBrowser() {
        checkOpen();
        Browser browser = new Browser(this, mOptions.userDataDir().orElse(null));
        mBrowsers.add(browser);
        return browser;
    }

    public Network network() {
        return mNetwork;
    }

    public Permissions permissions() {
        return mPermissions;
    }

    public Profiles profiles() {
        return mProfiles;
    }

    public CookieStore cookieStore() {
        return mCookieStore;
    }

    /** Observes engine events (EngineCrashed). */
    public <E> void on(Class<E> type, Observer<E> observer) {
        mObservers.add(type, observer);
    }

    /** Closes the engine and all its browsers. */
    public void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        for (Browser browser : mBrowsers) {
            browser.close();
        }
        mBrowsers.clear();
        mHooks.unregister(mNetwork);
        mObservers.clear();
    }

    /** Called by a browser of this engine when it closes, for the stand-in. */
    public void browserClosed(Browser browser) {
        mBrowsers.remove(browser);
    }

    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("The engine is closed");
        }
    }
}
