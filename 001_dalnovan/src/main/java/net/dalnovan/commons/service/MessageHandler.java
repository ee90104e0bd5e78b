package net.dalnovan.commons.service;

/**
 * Provide method contract for class that handles messages. 
 *
 */
public interface MessageHandler {
	
	/**
	 * In MessageHandlerImpl this only queues the message; parsing happens on the worker thread.
	 */
	public void onMessage(final String message);
	
	public void init() throws ServiceException;

	public boolean start();
	
	public void stop();

}
