// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
// Converts values between Java and the scripts of one WebView page, and lets page scripts call
// the @JsAccessible methods of Java objects handed to them. All methods run on the FX thread.
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.javascript.JSObject;

public final class JsBridge {

    /**
     * Builds a script object whose functions forward each call, with its arguments as an array,
     * to the Java adapter. Undefined arguments are passed as null.
     */
    private static final String WRAPPER_FACTORY = "(function(adapter, names) {"
            + " var proxy = {};"
            + " names.split(',').forEach(function(name) {"
            + "  if (name.length === 0) { return; }"
            + "  proxy[name] = function() {"
            + "   var args = [];"
            + "   for (var i = 0; i < arguments.length; i++) {"
            + "    args.push(arguments[i] === undefined ? null : arguments[i]);"
            + "   }"
            + "   return adapter.invoke(name, args);"
            + "  };"
            + " });"
            + " return proxy;"
            + "})";

    private static final String HAS_PROPERTY = "(function(o, n) { return n in Object(o); })";

    /** WebView keeps Java objects handed to scripts only weakly, so the adapters are held here. */
    private final Map<Object, Adapter> mAdapters = new IdentityHashMap<>();

    /** Script value to Java: objects become JsObject, numbers Double, undefined null. */
    public Object toJava(Object value) {
        if (value == null || "undefined".equals(value)) {
            return null;
        }
        if (value instanceof JSObject) {
            return new JsObject((JSObject) value, this);
        }
        if (value instanceof Number && !(value instanceof Double)) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    /**
     * Java value to script: JsObject gives its script object back, strings, numbers and booleans
     * pass as they are, other Java objects are wrapped so that scripts can call their accessible
     * methods. The context is any script object of the page the value goes to.
     */
    public Object toJs(Object value, JSObject context) {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof JsObject) {
            return ((JsObject) value).jsObject();
        }
        if (value instanceof JSObject) {
            return value;
        }
        Adapter adapter;
        synchronized (mAdapters) {
            adapter = mAdapters.computeIfAbsent(value, Adapter::new);
        }
        JSObject factory = (JSObject) context.eval(WRAPPER_FACTORY);
        return factory.call("call", null, adapter, String.join(",", adapter.names()));
    }

    /** True when the object or its prototype chain has the named property. */
    public boolean hasProperty(JSObject object, String name) {
        JSObject test = (JSObject) object.eval(HAS_PROPERTY);
        return Boolean.TRUE.equals(test.call("call", null, object, name));
    }

    /** Drops the adapters, for a closed browser. */
    public void clear() {
        synchronized (mAdapters) {
            mAdapters.clear();
        }
    }

    /** Receives the calls a wrapper forwards and invokes the matching Java method. */
    public final class Adapter {

        private final Object mTarget;
        private final List<Method> mMethods = new ArrayList<>();

        Adapter(Object target) {
            mTarget = target;
            boolean wholeClass = target.getClass().isAnnotationPresent(JsAccessible.class);
            for (Method method : target.getClass().getMethods()) {
                if (method.getDeclaringClass() == Object.class
                        || Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                if (wholeClass || method.isAnnotationPresent(JsAccessible.class)) {
                    method.setAccessible(true);
                    mMethods.add(method);
                }
            }
        }

        Set<String> names() {
            Set<String> names = new LinkedHashSet<>();
            for (Method method : mMethods) {
                names.add(method.getName());
            }
            return names;
        }

        public Object invoke(String name, Object args) {
            List<Object> values = new ArrayList<>();
            if (args instanceof JSObject) {
                JSObject array = (JSObject) args;
                int length = ((Number) array.getMember("length")).intValue();
                for (int i = 0; i < length; i++) {
                    values.add(array.getSlot(i));
                }
            }
            IllegalArgumentException mismatch = null;
            for (Method method : mMethods) {
                if (!method.getName().equals(name) || method.getParameterCount() != values.size()) {
                    continue;
                }
                Object[] params;
                try {
                    params = convertArgs(values, method.getParameterTypes());
                } catch (IllegalArgumentException e) {
                    mismatch = e;
                    continue;
                }
                try {
                    return toJs(method.invoke(mTarget, params), args instanceof JSObject ? (JSObject) args : null);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (mismatch != null) {
                throw mismatch;
            }
            throw new IllegalArgumentException("No accessible method " + name + " with "
                    + values.size() + " arguments in " + mTarget.getClass().getName());
        }

        private Object[] convertArgs(List<Object> values, Class<?>[] types) {
            Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                params[i] = convertArg(toJava(values.get(i)), types[i]);
            }
            return params;
        }
    }

    private static Object convertArg(Object value, Class<?> type) {
        if (value == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("null for " + type.getName());
            }
            return null;
        }
        if (type == String.class) {
            return value instanceof String ? value : String.valueOf(value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == short.class || type == Short.class) {
                return number.shortValue();
            }
            if (type == byte.class || type == Byte.class) {
                return number.byteValue();
            }
        }
        if (value instanceof Boolean && type == boolean.class) {
            return value;
        }
        if (type.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException("Cannot pass " + value.getClass().getName()
                + " as " + type.getName());
    }
}
