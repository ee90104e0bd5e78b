/*
 * ServiceException variant built only from a message, with no cause.
 */
package net.dalnovan.commons.service;

public class UnsupportedEpswMessageException extends ServiceException {

	public UnsupportedEpswMessageException(final String msg) {
		super(msg);
	}

}
