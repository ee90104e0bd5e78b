package net.dalnovan.commons.session;

import java.util.List;

import net.dalnovan.commons.Base64Encoder;
import net.dalnovan.commons.Login;
import net.dalnovan.commons.Role;
import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.ftp.FtpClient;
import net.dalnovan.commons.listeners.SessionListener;
import net.dalnovan.commons.service.ApiErrorListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.XmlMessageEventListener;

/**
 * Creates a login based on type. This is a strictly static class.
 * @deprecated
 * @see {@link LoginImplBuilder}
 */
@Deprecated
public final class LoginFactory {

	/**
	 * The optional Ftp Client
	 */
	private static FtpClient mFtpClient = null;
	
	/**
	 * The optional Base64 Encoder
	 */
	private static Base64Encoder mBase64 = null;

	/**
	 * Creates a login that will be used to log into the EPSW.
	 * @param type the type of unit base on {@link RuntimeType}
	 * @param role which role type this unit is.
	 * @param clientErrorListener (Optional) an package error implementation (maybe null).
     * @param initialMessageListeners (Optional) initial callbacks for inbound messages
	 * @return A Login based on constraints.
	 * @throws ServiceException
	 */
	public static Login getInstance(RuntimeType type,
									Role role,
									ApiErrorListener clientErrorListener,
									List<XmlMessageEventListener> initialMessageListeners,
									SessionListener sessionListener) throws ServiceException {

		// The builder does all the work. This method only applies the static FTP client and Base64
		// encoder afterwards.
		Login login = new LoginImplBuilder()
					.setType(type)
					.setRole(role)
					.setApiErrorListener(clientErrorListener)
					.setInitialMessageListeners(initialMessageListeners)
					.setSessionListener(sessionListener)
					.createLoginImpl();

		// These static values are read at call time and shared by every login made here. Set them
		// before getInstance; later changes do not reach logins already built. Unset values pass
		// through as null.
		login.setOptionalBase64Encoder(mBase64);
		login.setOptionalFtpClient(mFtpClient);

		return login;
	}

	/**
	 * This is a private constructor as this class is strictly a static
	 * class.
	 */
	private LoginFactory()
	{
		// Do nothing.
	}
	
	/**
	 * If defined, sets the {@link FtpClient}.
	 * @param ftpClient an instance of {@link FtpClient}
	 */
	public static void setOptionalFtpClient(FtpClient ftpClient) {
		// Affects only later getInstance calls.
		mFtpClient = ftpClient; 
	}
	
	/**
	 * If defined, sets the {@link Base64Encoder}.
	 * @param base64 an instance of {@link Base64Encoder}
	 */
	public static void setOptionalBase64Encoder(Base64Encoder base64) {
		// Affects only later getInstance calls.
		mBase64 = base64;
	}
}
