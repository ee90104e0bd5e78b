/*
 * A ServiceException that keeps the server's numeric result code and its error text apart from the
 * exception message; retrieveBody raises it for failure codes and unreadable replies.
 */
package net.dalnovan.commons.http;

import net.dalnovan.commons.service.ServiceException;

public class TimFailure extends ServiceException {
	
	private int mTimFailureCode;
	private String mErrorMessage;
	
	public TimFailure(String message, int timFailureCode, String errorMessage) {
		super(message);
		
		mTimFailureCode = timFailureCode;
		mErrorMessage = errorMessage;
	}
	
	public int getTimFailureCode() {
		return mTimFailureCode;
	}
	
	public String getErrorMessage(){
		return mErrorMessage;
	}

}
