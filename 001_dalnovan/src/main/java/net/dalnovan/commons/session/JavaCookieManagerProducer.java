package net.dalnovan.commons.session;

import net.dalnovan.commons.BaseFactory;

/**
 * Produces a {@link CookieManagerProducer}
 */
class JavaCookieManagerProducer extends BaseFactory {

    /**
     * Loaded reflectively through createClass, so a renamed or moved class fails only at run time.
     * The holder creates the single instance on the first getInstance call, and JVM class
     * initialization makes that thread safe.
     */
    private static final String JAVA_IMPL = "net.dalnovan.commons.http.BasicCookieManagerProducer";

    /**
     * Returns an instance of a {@link JavaCookieManagerProducer}
     * @return an instance of a {@link JavaCookieManagerProducer}
     */
    public static CookieManagerProducer getInstance() {
        // Gets the Holder to get the CookieManagerProducer using
        // Initialization-on-demand holder idiom.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Lazily holds the singleton instance.
     */
    private static class SingletonHolder {
        /**
         * The Cookie Manager Producer.
         */
        private static final CookieManagerProducer INSTANCE = (CookieManagerProducer)createClass(JAVA_IMPL);
    }
}
