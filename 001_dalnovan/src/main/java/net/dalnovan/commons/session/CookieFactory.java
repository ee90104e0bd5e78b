/*
 * Chooses the cookie manager producer for a runtime type. ANDROID gets the Android producer, and
 * every other value gets the Java one.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.RuntimeType;

/**
 * Factory for mapping runtime types to the appropriate cookie handler implementation.
 */
final class CookieFactory
{
    /** Prevents instantiation. */
    private CookieFactory(){}


    /**
     * Retrieves the cookie handler for the given runtime type.
     *
     * @param type  the runtime type to handle cookies for
     *
     * @return  the cookie manager producer (factory) for this runtime
     */
    public static CookieManagerProducer getCookieManagerProducer(RuntimeType type)
    {
        CookieManagerProducer cookieManagerProducer;

        // Switching on a null type throws NullPointerException. Any newly added runtime type falls
        // to the Java default.
        switch (type)
        {
            case ANDROID:
                cookieManagerProducer = AndroidCookieManagerProducer.getInstance();
                break;
            default:
                cookieManagerProducer = JavaCookieManagerProducer.getInstance();
                break;
        }

        return cookieManagerProducer;
    }

}
