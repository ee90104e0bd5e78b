package net.dalnovan.commons.service;

import net.dalnovan.commons.session.EPSWSession;

/**
 * Api Contract for class used to perform handshake between client and eps server. 
 *
 */
public interface Handshake {
	/**
	 * Runs the client-server handshake on the given session, throwing ServiceException on failure.
	 */
	public void handshake(final EPSWSession session) throws ServiceException;

}
