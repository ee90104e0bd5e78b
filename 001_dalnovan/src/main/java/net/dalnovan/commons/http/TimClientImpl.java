/*
 * Sends JSON commands to one endpoint over HTTP PUT and unwraps the server's reply.
 * createJSONRequestString builds the request object; put passes it through httpRequest, which
 * writes it and reads the whole body, then retrieveBody turns that body into a result or a
 * TimFailure. The endpoint and timeout are fixed at construction, and each call opens its own
 * connection.
 */
package net.dalnovan.commons.http;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import net.dalnovan.commons.service.ServiceException;

import org.json.JSONException;
import org.json.JSONObject;

public class TimClientImpl implements HttpJson {

	public static final String REQUEST_COMMAND = "COMMAND";
	public static final String REQUEST_ARG = "ARG";

	private TimUrl mTimUrlEndpoint;
	/**
	 * Used for both the connect and read timeouts, in milliseconds as HttpURLConnection takes
	 * them.
	 */
	private int mConnectionTimeout;
	
	public TimClientImpl(TimUrl timUrlEndpoint, int connectionTimeout){
		mTimUrlEndpoint = timUrlEndpoint;
		mConnectionTimeout = connectionTimeout;
	}
	
	
	
	public Object put(String requestString) throws ServiceException  {

		return retrieveBody(httpRequest(mTimUrlEndpoint, requestString, "PUT"));
	}


	protected Object retrieveBody(String serverResponse) throws TimFailure {
		try {		
			JSONObject timResponse = new JSONObject(serverResponse);
			
			// A missing RES_CODE defaults to 590, so a reply without a code counts as a failure;
			// only codes of 1000 or more return RES_PARAM, e.g. 1000 returns the body while 404
			// throws TimFailure carrying 404 and RES_TXT.
			int resultCode = timResponse.optInt("RES_CODE", 590);
			Object body = timResponse.opt("RES_PARAM");
			String errorMessage = timResponse.optString("RES_TXT", "");
			if(resultCode < 1000){
				throw new TimFailure("Tim error occured", resultCode, errorMessage);
			}
			
			return body;
		} catch (JSONException e) {
			// Text that is not a JSON object, such as an empty body, becomes TimFailure code 204.
			throw new TimFailure("Message body is empty ", 204, "Error reading response from Server");
		}
	}

	protected String httpRequest(TimUrl timUrl, String requestString,
			String requestType) throws ServiceException {

		String serverResponse=null;
		HttpURLConnection con = null;
		BufferedReader in = null;
		try {
			con = timUrl.getTimConnection();
			con.setRequestMethod(requestType);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("Accept", "application/json");

			con.setConnectTimeout(mConnectionTimeout);
			con.setReadTimeout(mConnectionTimeout);

			// The request text is sent encoded as UTF-8.
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			out.write(requestString.getBytes(Charset.forName("UTF-8")));
			out.flush();
			out.close();
			
			// Only status 200 is accepted; any other code, including other 2xx codes, is reported
			// with the server's status message.
			if(con.getResponseCode() != HttpURLConnection.HTTP_OK){
				throw new ServiceException("Http return "+ con.getResponseMessage());
			}
			
			in = new BufferedReader(new InputStreamReader(
					con.getInputStream(),Charset.defaultCharset()));

			String line = null;
			StringBuilder res = new StringBuilder();
			// readLine drops line terminators, so a multi-line body is joined with no separators;
			// the reply is decoded with the platform charset, not the UTF-8 used for the request.
			while ((line = in.readLine()) != null) {
				res.append(line);
			}
			serverResponse = res.toString();

		} catch (IOException ie) {
			throw new ServiceException("Unable to connect to the server", ie);
		} catch (Exception ex) {
			throw new ServiceException( ex);
		} finally {
			try {
				// in or con may still be null if an earlier step failed; that exception is
				// swallowed along with any close error.
				in.close();
			} catch (Exception e) {
				// in case there wasn't a stream
				// do nothing
			}

			try {
				con.disconnect();
				
			} catch (Exception e) {
				// in case there wasn't a con
				// do nothing
			}
		}

		return serverResponse;
	}
	
	

	public String urlEncode(String in) throws ServiceException {
		String out = "";
		try {
			// Form encoding turns a space into "+" and "&" into "%26", so "a b&c" gives "a+b%26c".
			out = URLEncoder.encode(in, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException( e);
		}
		return out;
	}

	public String urlDecode(String in) throws ServiceException {
		String out = "";
		try {
			// Bad escapes such as "%zz" raise IllegalArgumentException, which is also wrapped in
			// ServiceException.
			out = URLDecoder.decode(in, "UTF-8");
		} catch (Exception e) {
			throw new ServiceException( e);
		}
		return out;
	}

	public String createJSONRequestString(String command, JSONObject arg)
			throws ServiceException {

		JSONObject jsonRequest = new JSONObject();

		try {
			jsonRequest.put(REQUEST_COMMAND, command);
			// ARG is left out entirely when arg is null, giving only the COMMAND key.
			if(arg!= null)
				jsonRequest.put(REQUEST_ARG, arg);
		} catch (JSONException er) {
			throw new ServiceException( er);
		}

		return jsonRequest.toString();
	}

}
