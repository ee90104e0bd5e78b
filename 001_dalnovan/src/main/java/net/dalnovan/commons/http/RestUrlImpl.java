/*
 * Holds a checked base URL and opens connections to REST endpoints formed by appending a fixed
 * path to it. The constructor has to succeed first, because every getter reads mUrl, which
 * validateUrl sets after adding an http scheme where needed.
 */
package net.dalnovan.commons.http;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.dalnovan.commons.session.LoginException;
import net.dalnovan.commons.session.PasswordResetException;

public class RestUrlImpl implements RestURL {
	
	private static final String LOGIN_REST_PATH = "/cs/rest/user/login";
	private static final String LOGIN_REST_PATH_IWS = "/cs/rest/iws/login";
	private static final String ASSIGNMENT_REST_PATH = "/cs/rest/user/assignment";
	private static final String VALIDATE_REST_PATH = "/cs/rest/user/session";
	private static final String LOGOUT_REST_PATH ="/cs/rest/user/logout";
	private static final String URL_ERROR_MESSSAGE = "Invalid URL";	
	private static final String PASSWORD_RESET = "/cs/rest/user/resetpw";

	/**
	 * Base URL after decorateHttp; calling validateUrl again replaces it.
	 */
	private String mUrl;
	
	public RestUrlImpl(String url)  throws LoginException{
		validateUrl(url);
	}

	@Override
	public void validateUrl(String url) throws LoginException {
		// A null URL is rejected with code 1 here, before decorateHttp would call contains on it.
		if (url == null)
			throw new LoginException(1, 	
					"Connection URL does not contain a Realm. Please check your server url");
		try {		
			mUrl = decorateHttp(url);
			// The URL object is built only to check syntax and is then discarded; a malformed
			// value becomes LoginException code 1.
			new URL(mUrl);	
		} catch (MalformedURLException er) {
			throw new LoginException(1, "The url is invalid!", er);
		}
	}
	
	protected String decorateHttp(String url){
		if(url.contains("http"))
			return url;
		else
			return "http://"+url;
	}
	
	@Override 
	public URL getUrl(){
		// Rebuilds the URL from mUrl on each call and returns null if it cannot be parsed.
		URL url = null;
		try {
			url = new URL(mUrl);
		} catch (MalformedURLException e) {
			//ignored
		}
		return url;
	}

	@Override
	public HttpURLConnection getValidateConnection() throws LoginException {
		try {
			return (HttpURLConnection) new URL(mUrl + VALIDATE_REST_PATH).openConnection();
		} catch (Exception er) {
			throw new LoginException(1,
					URL_ERROR_MESSSAGE, er);
		}
	}

	@Override
	public HttpURLConnection getModesURLConnection() throws LoginException {
		try {
			return (HttpURLConnection) new URL(mUrl + LOGIN_REST_PATH)
					.openConnection();
		} catch (Exception er) {
			throw new LoginException(1,
					URL_ERROR_MESSSAGE, er);
		}
	}

	@Override
	public HttpURLConnection getIWSLoginURLConnection() throws LoginException {
		try {
			return (HttpURLConnection) new URL(mUrl + LOGIN_REST_PATH_IWS)
					.openConnection();
		} catch (Exception er) {
			throw new LoginException(1,
					URL_ERROR_MESSSAGE, er);
		}
	}

	@Override
	public HttpURLConnection getAssignmentInfoConnection()
			throws LoginException {
		try {
			return (HttpURLConnection) new URL(mUrl + ASSIGNMENT_REST_PATH)
					.openConnection();
		} catch (Exception er) {
			throw new LoginException(1,
					URL_ERROR_MESSSAGE, er);
		}
	}

	@Override
	public HttpURLConnection getLogoutConnection()  throws LoginException {
		try {
			return (HttpURLConnection) new URL(mUrl + LOGOUT_REST_PATH)
					.openConnection();
		} catch (Exception er) {
			throw new LoginException(1, URL_ERROR_MESSSAGE, er);
		}
	}

	@Override
	public HttpURLConnection getPasswordReset() throws PasswordResetException {
		try {
			// Unlike the other connection getters, failures here are wrapped in
			// PasswordResetException, still with code 1.
			return (HttpURLConnection)new URL(mUrl+PASSWORD_RESET).openConnection();
		}
		catch(Exception er) {
			throw new PasswordResetException(1, URL_ERROR_MESSSAGE, er);
		}
	}	
}
