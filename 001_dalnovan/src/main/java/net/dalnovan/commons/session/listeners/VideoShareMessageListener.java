/*
 * Waits for a single outcome of sharing video into an incident: either the stream flow for this
 * client's own conduit or an error message. Either outcome first unregisters this object from the
 * session and the optional controller, then notifies the VideoShareListener, which is held only
 * weakly. That makes the listener one-shot. A callback exception is reported to the session's
 * error controller.
 */
package net.dalnovan.commons.session.listeners;

import java.lang.ref.WeakReference;

import net.dalnovan.commons.listeners.VideoShareListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;
import net.dalnovan.commons.xml.message.UserMessage;

public class VideoShareMessageListener implements XmlMessageEventListener {

	private EPSWSession mSession;
	private String mIncidentId;
	private WeakReference<VideoShareListener> mReference;
	private IncidentListenerController mController;
	
	public VideoShareMessageListener(EPSWSession session, String incidentId, VideoShareListener listener, IncidentListenerController controller) {
		mSession = session;
		mIncidentId = incidentId;
		mReference = new WeakReference<VideoShareListener>(listener);
		mController = controller;
	}

	@Override
	public MessageFilter filter() {
		return new BasicMessageFilter()
			.addMessageType(MessageType.UpdateIncidentNetConduit)
			.addMessageType(MessageType.UserMessage);
	}

	@Override
	public void onMessage(XmlEventMessage message) {
		// A null event, a null payload or a missing session is ignored.
		if (message != null && message.getMessage() != null && mSession != null) {
			MessageType type = message.getMessage().getMessageType();
			switch (type) {
			case UpdateIncidentNetConduit:
				handleUpdateIncidentNetConduit((UpdateIncidentNetConduit) message.getMessage());
				break;
			case UserMessage:
				handleUserMessage((UserMessage) message.getMessage());
				break;
				default:
			}
		}
	}

	@Override
	public void shutdown(String reason) {
	}

	protected void handleUpdateIncidentNetConduit(UpdateIncidentNetConduit conduit) {
		if (mIncidentId.equals(conduit.getIncidentNetId())) {
			// The conduit must be named after the session's getIvnic value, meaning this client's
			// own conduit.
			if (mSession.getInfo().getIvnic().equals(conduit.getName())) {
				if (conduit.getFlow() != null) {
					// Unregistering before the callback means a later update cannot fire again,
					// even if the callback throws.
					removeListener();
					try {
						VideoShareListener listener = mReference.get();
						if (listener != null) {
							listener.onStreamReady(conduit.getFlow());
						}					
					}
					catch (Exception er) {
						mSession.getErrorController().onError(3, "Critical error in VideoShare callback: " + mReference.get(), new ServiceException(er));
					}
				}
			}
		}
	}
	
	protected void handleUserMessage(UserMessage message) {
		// Any UserMessage of type "Error" ends the share, with no check of the incident id.
		if ("Error".equalsIgnoreCase(message.getType())) {
			removeListener();
			try {
				VideoShareListener listener = mReference.get();
				if (listener != null) {
					listener.onError(message);
				}
			}
			catch (Exception er) {
				mSession.getErrorController().onError(3, "Critical error in VideoShare callback: " + mReference.get(), new ServiceException(er));
			}
		}
	}
	
	private void removeListener() {
		mSession.removeListener(this);
		if (mController != null) {
			mController.removeListener(this);
		}
	}

}
