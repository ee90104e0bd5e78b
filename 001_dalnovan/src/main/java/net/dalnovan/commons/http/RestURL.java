/*
 * Contract for a server base URL that is checked once and then yields HTTP connections to fixed
 * REST endpoints for login, assignment info, session validation, logout and password reset.
 * Failures surface as LoginException, or as PasswordResetException for password reset.
 */
package net.dalnovan.commons.http;

import java.net.HttpURLConnection;
import java.net.URL;

import net.dalnovan.commons.session.LoginException;
import net.dalnovan.commons.session.PasswordResetException;

public interface RestURL {
	public void validateUrl(String url) throws LoginException;

	public URL getUrl();

	public HttpURLConnection getModesURLConnection() throws LoginException;

	public HttpURLConnection getIWSLoginURLConnection() throws LoginException;

	public HttpURLConnection getAssignmentInfoConnection() throws LoginException;

	public HttpURLConnection getValidateConnection() throws LoginException;

	public HttpURLConnection getLogoutConnection()  throws LoginException;
	
	public HttpURLConnection getPasswordReset() throws PasswordResetException;
}
