/*
 * Stores the endpoint URL without checking it and opens a new connection from it on each call; a
 * malformed URL fails only then, as ServiceException naming the URL.
 */
package net.dalnovan.commons.http;

import java.net.HttpURLConnection;
import java.net.URL;

import net.dalnovan.commons.service.ServiceException;

public class TimUrlImpl implements TimUrl {

	private String mUrl;

	public TimUrlImpl(String url) {
		mUrl = url;
	}

	public HttpURLConnection getTimConnection() throws ServiceException{
		try {
			return (HttpURLConnection) new URL(mUrl).openConnection();
		} catch (Exception er) {
			throw new ServiceException("Invalid URL:"+mUrl, er);
		}
	}

}
