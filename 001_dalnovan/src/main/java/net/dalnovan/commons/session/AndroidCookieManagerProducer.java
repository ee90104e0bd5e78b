/*
 * Supplies one cookie manager producer for the Android runtime. It passes the Android
 * implementation's class name to the inherited createClass and casts the result to
 * CookieManagerProducer.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.BaseFactory;

/**
 * Factory to create an Android Cookie Manager.
 */
class AndroidCookieManagerProducer extends BaseFactory
{
    /** The android implementation of the cookie manager producer. */
    private static final String ANDROID_IMPL = "net.dalnovan.android.edge.backend.AndroidCookieManager";


    /**
     * Retrieves the static instance of the factory.
     *
     * @return  the factory instance
     */
    public static CookieManagerProducer getInstance()
    {
        // The holder class is initialised on the first call only, so the implementation is created
        // lazily and exactly once, and concurrent first callers all see the same instance.
        return SingletonHolder.INSTANCE;
    }


    /** Static helper class to handle the factory instance. */
    private static class SingletonHolder
    {
        /** The factory instance. */
        private static final CookieManagerProducer INSTANCE = (CookieManagerProducer) createClass(ANDROID_IMPL);

    } // end inner class

}
