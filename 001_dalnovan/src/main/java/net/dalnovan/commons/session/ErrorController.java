/*
 * Passes API errors first to the client's listener, if one is set, and then to a
 * ReconnectSessionListener built for the session's connection-server URL. If that listener throws,
 * the failure is reported with code 12 through the session's error controller and the session is
 * shut down as an invalid connection-server login.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.DisconnectReason;
import net.dalnovan.commons.service.ApiErrorListener;
import net.dalnovan.commons.service.ServiceException;

public class ErrorController implements ApiErrorListener {
	private EPSWSession mSession;
	private ApiErrorListener mClientApiErrorListener;	
	private ReconnectSessionListener mReconnectSessionListener;
	
	/**
	 * Any failure while building the reconnect listener, such as a null session or missing info,
	 * becomes an unchecked ServiceRuntimeException.
	 */
	ErrorController(EPSWSession session, ApiErrorListener clientApiErrorListener) {
		try {
			this.mSession = session;
			mClientApiErrorListener = clientApiErrorListener;
			this.mReconnectSessionListener = new ReconnectSessionListener(session, mSession.getInfo().getConnectionServerUrl());
		} catch (Exception er) {
			throw new ServiceRuntimeException("Error when trying to create the ErrorController can not run without this Controller please check your configuration!", er);
		}
		
	}
	
	@Override
	public void onError(final int type, final String message, final ServiceException serviceException) {
		if (mClientApiErrorListener != null)
			mClientApiErrorListener.onError(type, message, serviceException);
		try {
			mReconnectSessionListener.onError(type, message, serviceException);
		} catch(Exception er) {
			// A null session or a missing error controller means the reconnect failure is dropped
			// without a report or shutdown.
			if (mSession != null && mSession.getErrorController() != null) {
				final String reason = "Could not reach Connection server to validate session!";
				mSession.getErrorController().onError(12, reason, new ServiceException(reason, er));
				mSession.internalShutdown(DisconnectReason.INVALID_SESSION_CS_LOGIN, reason); 
			}
		} 
	}
}
