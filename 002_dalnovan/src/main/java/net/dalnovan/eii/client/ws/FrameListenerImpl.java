/*
 * Turns incoming STOMP MESSAGE frames into push notifications: the frame body is parsed and handed
 * to the notifications manager supplied at construction.
 */
package net.dalnovan.eii.client.ws;

import net.dalnovan.eii.client.NotificationsManager;
import net.dalnovan.eii.client.data.PushNotification;

public class FrameListenerImpl implements FrameListener {

	private final NotificationsManager mNotificationsManager;
	
	public FrameListenerImpl(NotificationsManager notificationsManager) {
		this.mNotificationsManager = notificationsManager;
	}
	
	@Override
	public void onFrame(StompFrame frame) {
		// Every other frame type, such as CONNECTED, RECEIPT or ERROR, is ignored.
		if (frame.getType() == StompFrame.Type.MESSAGE) {
			PushNotification push = PushNotification.parse(frame.getBody());
			mNotificationsManager.processPush(push);
		}
	}
}
