/*
 * A ServiceException that also carries an integer type code; MessageHandlerImpl raises it with 19
 * for header errors.
 */
package net.dalnovan.commons.service;

/**
 * Thrown whenever message header is invalid.
 * 
 *
 */
public class InvalidHeaderException extends ServiceException {
	
	private int mType;

	public InvalidHeaderException(final String message, final int type) {
		super(message);
		mType=type;
	}
	
	public int getType() {
		return mType;
	}

}
