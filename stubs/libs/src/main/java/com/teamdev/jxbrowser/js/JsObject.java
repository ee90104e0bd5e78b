// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.js;

import com.teamdev.jxbrowser.internal.Fx;
import com.teamdev.jxbrowser.internal.JsBridge;

import java.util.Optional;

import netscape.javascript.JSObject;

/**
 * A script object of a WebView page. May be used from any thread; the work runs on the FX
 * thread. Values read from it are converted as by executeJavaScript: objects are JsObject,
 * numbers Double, strings String, booleans Boolean, undefined and null are absent.
 */
public final class JsObject {

    private final JSObject mObject;
    private final JsBridge mBridge;

    /** Made by the stand-in for script objects it hands to Java. */
    public JsObject(JSObject object, JsBridge bridge) {
        mObject = object;
        mBridge = bridge;
    }

    public boolean hasProperty(String name) {
        return Fx.call(() -> mBridge.hasProperty(mObject, name));
    }

    public Optional<Object> property(String name) {
        return Fx.call(() -> Optional.ofNullable(mBridge.toJava(mObject.getMember(name))));
    }

    /**
     * Sets the property. A Java object other than a string, number, boolean or JsObject is
     * handed over so that scripts can call its {@link JsAccessible} methods.
     */
    public boolean putProperty(String name, Object value) {
        return Fx.call(() -> {
            mObject.setMember(name, mBridge.toJs(value, mObject));
            return true;
        });
    }

    /** The WebView script object, for the stand-in. */
    public JSObject jsObject() {
        return mObject;
    }

    @Override
    public String toString() {
        return Fx.call(mObject::toString);
    }
}
