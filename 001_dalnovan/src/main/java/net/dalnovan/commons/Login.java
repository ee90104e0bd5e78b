package net.dalnovan.commons;

import net.dalnovan.commons.ftp.FtpClient;
import net.dalnovan.commons.service.RequestCapabilities;
import net.dalnovan.commons.session.LoginException;
import net.dalnovan.commons.session.PasswordResetException;

/**
 * Produces an EPSession by logging in through VTS or straight to an app server. Every variant
 * reports failure as LoginException.
 */
public interface Login {

	/**
	 * Connect to VTS and App Server using the user name, password and server host specified.
	 * 
	 * @param username
	 * @param password
	 * @param vtsHost
	 */
	EPSession connect(String username, String password, String vtsHost) throws LoginException;

	/**
	 * Connect to VTS and AppSw Server using the user name, password and server host specified.
	 *
	 * @param username
	 * @param password
	 * @param vtsHost
	 * @param requestCaps
	 */
	EPSession connect(String username, String password, String vtsHost, RequestCapabilities requestCaps)
			throws LoginException;

	/**
	 * Connect to VTS and AppSw Server using the last successful user name, password and server host.
	 * This method expects LoginImpl methods to be prioritized already by the invoking thread
	 * by a successful call to load preferences.
	 */
	@Deprecated
	EPSession connect() throws LoginException;

	/**
	 * Perform a direct remote login attempt to the app rover running at the passed server
	 * address and port.
	 * @param username
	 * @param password
	 * @param appServer
	 * @param appServerPort
	 */
	EPSession epswRemoteConnect(String username, String password, String appServer, int appServerPort)
			throws LoginException;

	/**
	 * Perform a direct remote login attempt to the app rover running at the passed server
	 * address and port.
	 * @param username
	 * @param password
	 * @param appServer
	 * @param appServerPort
	 */
	EPSession epswRemoteConnect(String username, String password, String appServer, int appServerPort,
			RequestCapabilities requestCaps) throws LoginException;

	/**
	 * Sends an email to the VTS system that should result in resetting the
	 * user's password.
	 * 
	 * @throws PasswordResetException 
	 */
	void sendPasswordReset(String currentUsername, String emailAddress) 
			throws PasswordResetException;

	/**
	 * Optional FTP client; the setter name marks it as one that may be left unset.
	 */
	void setOptionalFtpClient(FtpClient ftpClient);

	/**
	 * Optional encoder, so a platform codec can be plugged in through the Base64Encoder interface.
	 */
	void setOptionalBase64Encoder(Base64Encoder base64Encoder);

}
