/*
 * Contract for a JSON command client: build a request string from a command and its argument, then
 * send it with put, which returns the server's result object.
 */
package net.dalnovan.commons.http;

import net.dalnovan.commons.service.ServiceException;

import org.json.JSONObject;

public interface HttpJson {
	public String createJSONRequestString(String command, JSONObject argument) throws ServiceException;
	public Object put(String requestString) throws ServiceException;
}
