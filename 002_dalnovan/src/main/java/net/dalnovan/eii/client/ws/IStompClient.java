/*
 * Contract for a STOMP client that connects with credentials, subscribes destinations to
 * listeners, and disconnects.
 */
package net.dalnovan.eii.client.ws;

import net.dalnovan.eii.client.http.ClientAuth;

public interface IStompClient {
	void subscribe(final String destination, final FrameListener frameListener);
	void connect(final ClientAuth clientAuth);
	void disconnect();
}
