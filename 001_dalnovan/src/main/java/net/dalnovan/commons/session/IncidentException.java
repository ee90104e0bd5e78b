/*
 * A ServiceException that carries an integer code. In this package, code 4 marks send failures, 6
 * marks database lookups and 16 marks an incident that cannot be left.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.service.ServiceException;

public class IncidentException extends ServiceException {
	private int mErrorCode;
	
	public IncidentException(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public IncidentException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		mErrorCode = errorCode;
	}

	public IncidentException(Throwable cause, int errorCode) {
		super(cause);
		mErrorCode = errorCode;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
}
