/*
 * Contract for a message connection. connect binds an ApiSocket, sendMessage writes text through
 * it, and registered XmlMessageEventListeners receive incoming messages; it extends Observer so
 * that a message source can push updates into it.
 */
package net.dalnovan.commons.service;

import java.util.Observer;

import net.dalnovan.commons.xml.XmlMessageEventListener;

public interface ApiConnection extends Observer {
	void connect(ApiSocket socket) throws ServiceException;

	void disconnect(String reason);

	void sendMessage(String message);

	void register(XmlMessageEventListener listener);

	boolean removeListener(XmlMessageEventListener listener);

	TimConnection getTimConnection() throws ServiceException;

	void cleanupRunningThread();
}
