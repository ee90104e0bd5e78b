/*
 * Supplies a new default CookieManager on each call, so separate callers do not share one cookie
 * store.
 */
package net.dalnovan.commons.http;

import java.net.CookieManager;

import net.dalnovan.commons.session.CookieManagerProducer;

public class BasicCookieManagerProducer implements CookieManagerProducer {

	@Override
	public CookieManager getCookieManager() {
		return new CookieManager();
	}

}
