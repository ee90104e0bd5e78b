// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.internal.Fx;
import com.teamdev.jxbrowser.internal.JsBridge;
import com.teamdev.jxbrowser.internal.Observers;
import com.teamdev.jxbrowser.js.ConsoleMessage;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.navigation.Navigation;

import java.nio.file.Path;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

/**
 * One browser of an engine: a JavaFX WebView, made on the FX thread (at once when made there,
 * else queued), shown through a BrowserView. The methods may be called from any thread.
 */
public final class Browser {

    /**
     * Wraps the page's console methods so that each message also goes to the sink, with the
     * calling line of the stack ("function@url:line:column").
     */
    private static final String CONSOLE_HOOK = "(function(sink) {"
            + " ['log', 'info', 'warn', 'error', 'debug'].forEach(function(level) {"
            + "  var original = console[level];"
            + "  console[level] = function() {"
            + "   var text = Array.prototype.map.call(arguments, function(a) { return String(a); }).join(' ');"
            + "   var stack = String(new Error().stack || '').split('\\n');"
            + "   try { sink.message(text, stack.length > 1 ? stack[1] : ''); } catch (e) { }"
            + "   if (original) { return original.apply(console, arguments); }"
            + "  };"
            + " });"
            + "})";

    private static final Pattern STACK_LINE = Pattern.compile("^(?:[^@]*@)?(.*?):(\\d+)(?::\\d+)?$");

    private final Engine mEngine;
    private final Path mUserDataDir;
    private final JsBridge mBridge = new JsBridge();
    private final Frame mMainFrame;
    private final Navigation mNavigation;
    private final DevTools mDevTools = new DevTools();
    private final Observers mObservers = new Observers();
    private final ConsoleSink mConsoleSink = new ConsoleSink();
    private volatile InjectJsCallback mInjectJsCallback;
    private volatile boolean mClosed;
    /** FX thread only. */
    private WebView mWebView;

    /** Made by {@link Engine#newBrowser()}. */
    public Browser(Engine engine, Path userDataDir) {
        mEngine = engine;
        mUserDataDir = userDataDir;
        mMainFrame = new Frame(this);
        mNavigation = new Navigation(this);
        Fx.run(() -> {
            if (!mClosed) {
                webView();
            }
        });
    }

    public Engine engine() {
        return mEngine;
    }

    public Navigation navigation() {
        return mNavigation;
    }

    /** The page frame; absent once the browser is closed. */
    public Optional<Frame> mainFrame() {
        return mClosed ? Optional.empty() : Optional.of(mMainFrame);
    }

    /** Sets a browser callback (InjectJsCallback). */
    public <C> void set(Class<C> type, C callback) {
        // Any type other than InjectJsCallback throws IllegalArgumentException in this stub,
        // unlike JxBrowser, whose browsers also accept other callbacks such as
        // CreatePopupCallback.
        if (type != InjectJsCallback.class) {
            throw new IllegalArgumentException("Unsupported callback " + type.getName());
        }
        mInjectJsCallback = (InjectJsCallback) callback;
    }

    /** Observes browser events (ConsoleMessageReceived). */
    public <E> void on(Class<E> type, Observer<E> observer) {
        mObservers.add(type, observer);
    }

    public DevTools devTools() {
        return mDevTools;
    }

    public boolean isClosed() {
        return mClosed;
    }

    /** Closes the browser; its page is emptied and its Java objects released. */
    public void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        mEngine.browserClosed(this);
        mObservers.clear();
        Fx.run(() -> {
            if (mWebView != null) {
                mWebView.getEngine().loadContent("");
            }
            mBridge.clear();
        });
    }

    /** The WebView, made on first use; FX thread only. For the stand-in. */
    public WebView webView() {
        if (!Platform.isFxApplicationThread()) {
            throw new IllegalStateException("WebView is used on the FX thread only");
        }
        if (mWebView == null) {
            mWebView = new WebView();
            WebEngine engine = mWebView.getEngine();
            if (mUserDataDir != null) {
                engine.setUserDataDirectory(mUserDataDir.toFile());
            }
            mNavigation.attach(engine);
            engine.documentProperty().addListener((obs, oldDocument, newDocument) -> {
                if (newDocument != null) {
                    onNewDocument();
                }
            });
        }
        return mWebView;
    }

    /** For the stand-in. */
    public JsBridge jsBridge() {
        return mBridge;
    }

    /** Throws if the browser is closed. For the stand-in. */
    public void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("The browser is closed");
        }
    }

    private void onNewDocument() {
        if (mClosed) {
            return;
        }
        // The console hook goes in only if an observer is already registered when the document
        // appears, so an observer added later hears nothing until the next document, unlike
        // JxBrowser, which reports to observers whenever they were added.
        if (mObservers.has(ConsoleMessageReceived.class)) {
            JSObject window = (JSObject) mWebView.getEngine().executeScript("window");
            JSObject hook = (JSObject) window.eval(CONSOLE_HOOK);
            hook.call("call", null, mBridge.toJs(mConsoleSink, window));
        }
        InjectJsCallback callback = mInjectJsCallback;
        if (callback != null) {
            callback.on(new InjectJsCallback.Params(mMainFrame));
        }
    }

    /** Receives the page's console messages. */
    public final class ConsoleSink {

        @JsAccessible
        public void message(String text, String stackLine) {
            String source = "";
            int line = 0;
            Matcher matcher = STACK_LINE.matcher(stackLine == null ? "" : stackLine.trim());
            if (matcher.matches()) {
                source = matcher.group(1);
                line = Integer.parseInt(matcher.group(2));
            }
            mObservers.fire(new ConsoleMessageReceived(new ConsoleMessage(text, source, line)));
        }
    }
}
