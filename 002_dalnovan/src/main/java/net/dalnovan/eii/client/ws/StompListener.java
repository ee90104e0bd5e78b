/*
 * Callback interface for socket state events from a STOMP client.
 */
package net.dalnovan.eii.client.ws;

public interface StompListener {
	void onSocketEvent(StompEvent event);
}
