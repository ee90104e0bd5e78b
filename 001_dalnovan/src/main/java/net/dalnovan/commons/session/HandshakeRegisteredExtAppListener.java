/*
 * Handles the RegisteredExtApp message sent during login. A valid message passes its payload to
 * the session as endpoint data and then has the session register its initial listeners. A missing
 * message or payload reports code 8 and queues ERROR, which fails the pending handshake.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.RegisteredExtApp;

public class HandshakeRegisteredExtAppListener implements XmlMessageEventListener {

	private EPSWSession mSession;
	private EpswHandshake mHandshake;
	
	HandshakeRegisteredExtAppListener(EPSWSession session, EpswHandshake handshake) {
		mSession = session;
		mHandshake = handshake;
	}
	
	@Override
	public MessageFilter filter() {
		return new BasicMessageFilter().addMessageType(MessageType.RegisteredExtApp);
	}

	@Override
	public void onMessage(XmlEventMessage message) {
		// Success stores the endpoint session data and registers the session's initial listeners,
		// but it adds nothing to the queue. The handshake keeps waiting, so only
		// DatabaseTransferComplete can complete the login.
		if (message != null && message.getMessage() != null && mSession != null) {
			RegisteredExtApp registeredExtApp = (RegisteredExtApp)message.getMessage();
			mSession.setEndpointSessionData(registeredExtApp);
			mSession.registerInitialListeners();
		} else {
			mSession.getErrorController().onError(8, "Error receiving RegisteredExtApp message!", new ServiceException("Error receiving RegisteredExtApp message!"));
			mHandshake.getQueue().add(HandshakeState.ERROR);
		}
	}

	@Override
	public void shutdown(String reason) {
		
	}

}
