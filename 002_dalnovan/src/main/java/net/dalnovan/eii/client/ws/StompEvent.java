/*
 * Describes a socket state change (opened, closed or error), with an optional message and
 * exception, for delivery to a StompListener.
 */
package net.dalnovan.eii.client.ws;

import org.apache.commons.lang3.StringUtils;

public class StompEvent {

	private StompState mStompState;
	private Exception mException;
	private String mMessage;
	
	public StompEvent(StompState type, String message, Exception exception) {
		this.mStompState = type;
		this.mMessage = message;
		this.mException = exception;
	}

	public StompEvent(String typeString, String message, Exception exception) {
		// Enum.valueOf requires an exact constant name, such as "OPENED", and throws for unknown
		// or null strings.
		this.mStompState = StompState.valueOf(typeString);
		this.mMessage = message;
		this.mException = exception;
	}	
	
	public StompState getStompState() {
		return mStompState;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	public Exception getException() {
		return mException;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder()
				.append(mStompState)
				.append('\n');
		
		// Null, empty or whitespace-only messages are left out, so an event with neither message
		// nor exception prints only its state and a newline.
		if (!StringUtils.isBlank(mMessage)) {
			sb.append(mMessage)
					.append('\n');
		}
		
		if (null != mException) {
			sb.append(mException.toString());
		}

		return sb.toString();
	}
}
