/*
 * Supplies the HTTP connection used for each request to the command endpoint.
 */
package net.dalnovan.commons.http;

import java.net.HttpURLConnection;

import net.dalnovan.commons.service.ServiceException;

public interface TimUrl {
	public HttpURLConnection getTimConnection() throws ServiceException;

}
