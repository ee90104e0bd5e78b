/*
 * Callback interface that receives each STOMP frame a client delivers.
 */
package net.dalnovan.eii.client.ws;

public interface FrameListener {
	void onFrame(StompFrame frame);
}
