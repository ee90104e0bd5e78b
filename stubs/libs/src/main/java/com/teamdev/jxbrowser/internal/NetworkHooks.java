// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
// WebView sends and stores cookies through the default java.net.CookieHandler; this one keeps
// the cookies (so that an engine's cookie store can delete them) and reports the status line and
// headers of each response to the ReceiveHeadersCallback of the open engines.
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkHooks extends CookieHandler {

    /**
     * WebView's HTTP/2 loader hands the cookie handler the headers without the status line; its
     * URLConnection loader hands over the status line too. Read once, when WebView first loads.
     */
    private static final String LOADER_PROPERTY = "com.sun.webkit.useHTTP2Loader";

    private static NetworkHooks sInstance;

    private final Set<Network> mNetworks = ConcurrentHashMap.newKeySet();
    private volatile CookieHandler mCookies;

    private NetworkHooks(CookieHandler cookies) {
        mCookies = cookies;
    }

    /** Installs the handler once, keeping a handler set before as the cookie keeper. */
    public static synchronized NetworkHooks install() {
        if (sInstance == null) {
            if (System.getProperty(LOADER_PROPERTY) == null) {
                System.setProperty(LOADER_PROPERTY, "false");
            }
            CookieHandler current = CookieHandler.getDefault();
            sInstance = new NetworkHooks(current != null ? current
                    : new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            CookieHandler.setDefault(sInstance);
        }
        return sInstance;
    }

    public void register(Network network) {
        mNetworks.add(network);
    }

    public void unregister(Network network) {
        mNetworks.remove(network);
    }

    /** Deletes every cookie and returns how many there were (0 when the keeper cannot tell). */
    public synchronized int deleteAllCookies() {
        CookieHandler cookies = mCookies;
        if (cookies instanceof CookieManager) {
            int count = ((CookieManager) cookies).getCookieStore().getCookies().size();
            ((CookieManager) cookies).getCookieStore().removeAll();
            return count;
        }
        // a keeper that cannot be emptied is replaced by an empty one
        mCookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        return 0;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
            throws IOException {
        return mCookies.get(uri, requestHeaders);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        mCookies.put(uri, responseHeaders);
        List<String> statusLine = responseHeaders.get(null);
        if (statusLine == null || statusLine.isEmpty()) {
            return; // cookies set by a script, not a response
        }
        int code = parseStatus(statusLine.get(0));
        if (code < 0) {
            return;
        }
        List<HttpHeader> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    headers.add(new HttpHeader(entry.getKey(), value));
                }
            }
        }
        ReceiveHeadersCallback.Params params = new ReceiveHeadersCallback.Params(
                new UrlRequest(uri.toString()), code, Collections.unmodifiableList(headers));
        for (Network network : mNetworks) {
            Optional<ReceiveHeadersCallback> callback = network.callback(ReceiveHeadersCallback.class);
            if (callback.isPresent()) {
                try {
                    callback.get().on(params);
                } catch (RuntimeException e) {
                    // a failing callback must not break the page load
                    e.printStackTrace();
                }
            }
        }
    }

    /** The code of a status line such as "HTTP/1.1 400 Bad Request", -1 if there is none. */
    private static int parseStatus(String statusLine) {
        String[] parts = statusLine.trim().split("\\s+");
        if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
