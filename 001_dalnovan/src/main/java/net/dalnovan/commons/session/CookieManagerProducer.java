package net.dalnovan.commons.session;

import java.net.CookieManager;

/**
 * Provides the cookie manager used for HTTP requests in a given runtime.
 */
public interface CookieManagerProducer
{
    /**
     * Retrieves the cookie manager for this runtime type.
     *
     * @return the cookie manager
     */
    CookieManager getCookieManager();

}
