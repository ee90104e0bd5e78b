/*
 * Holds process-wide shared objects in two static maps, one keyed by class and one by string, plus
 * a running flag; any code can register an object with put and later look it up with get.
 */
package net.dalnovan.iws.application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApplicationContext {
    private static Map<Class, Object> mContextMap = new ConcurrentHashMap<>();
    private static Map<String, Object> mKeyContextMap = new ConcurrentHashMap<>();

    private ApplicationContext() {
    }

    /**
     * Both maps are ConcurrentHashMaps, so a null key or a null object throws
     * NullPointerException.
     */
    public static <T> void put(Class<T> clazz, T object) {
        mContextMap.put(clazz, object);
    }

    public static void put(String key, Object object) {
        mKeyContextMap.put(key, object);
    }

    /**
     * Returns null when nothing is registered for the class.
     */
    public static <T> T get(Class<T> clazz) {
        Object object = mContextMap.get(clazz);

        if (object == null)
            return null;

        return (T) mContextMap.get(clazz);
    }

    public static Object get(String key) {
        return mKeyContextMap.get(key);
    }

    public static boolean isRunning() {
        return mRunning;
    }

    public static void setRunning(boolean isRunning) {
        mRunning = isRunning;
    }

    private static boolean mRunning;
}
