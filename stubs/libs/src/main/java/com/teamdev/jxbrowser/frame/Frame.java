// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.internal.Fx;

import java.util.function.Consumer;

import javafx.application.Platform;

import netscape.javascript.JSException;

/**
 * The page frame of a browser; scripts run in it through WebEngine.executeScript. Results: a
 * script object is a JsObject, a number a Double, a string a String, a boolean a Boolean;
 * undefined, null and a script that throws give null.
 */
public final class Frame {

    private final Browser mBrowser;

    public Frame(Browser browser) {
        mBrowser = browser;
    }

    /** Runs the script and waits for its result; usable from any thread. */
    @SuppressWarnings("unchecked")
    public <T> T executeJavaScript(String javaScript) {
        mBrowser.checkOpen();
        return (T) Fx.call(() -> evaluate(javaScript));
    }

    /** Runs the script later on the FX thread and hands its result to the callback there. */
    @SuppressWarnings("unchecked")
    public <T> void executeJavaScript(String javaScript, Consumer<T> callback) {
        mBrowser.checkOpen();
        Platform.runLater(() -> {
            if (mBrowser.isClosed()) {
                return;
            }
            T value = (T) evaluate(javaScript);
            if (callback != null) {
                callback.accept(value);
            }
        });
    }

    private Object evaluate(String javaScript) {
        if (mBrowser.isClosed()) {
            return null;
        }
        try {
            return mBrowser.jsBridge().toJava(mBrowser.webView().getEngine().executeScript(javaScript));
        } catch (JSException e) {
            return null;
        }
    }
}
