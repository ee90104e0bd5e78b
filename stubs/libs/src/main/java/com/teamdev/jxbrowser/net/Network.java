// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.net;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** The network callbacks of one engine (BeforeUrlRequestCallback, ReceiveHeadersCallback). */
public final class Network {

    private final Map<Class<?>, Object> mCallbacks = new ConcurrentHashMap<>();

    public <C> void set(Class<C> type, C callback) {
        mCallbacks.put(type, callback);
    }

    public void remove(Class<?> type) {
        mCallbacks.remove(type);
    }

    /** The callback set for the type, for the stand-in. */
    public <C> Optional<C> callback(Class<C> type) {
        return Optional.ofNullable(type.cast(mCallbacks.get(type)));
    }
}
