/*
 * A ServiceException that carries an integer error code, which all three constructors store and
 * getErrorCode returns.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.service.ServiceException;

public class EndpointException extends ServiceException {
	private int mErrorCode;

	public EndpointException(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public EndpointException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		mErrorCode = errorCode;
	}

	public EndpointException(Throwable cause, int errorCode) {
		super(cause);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
