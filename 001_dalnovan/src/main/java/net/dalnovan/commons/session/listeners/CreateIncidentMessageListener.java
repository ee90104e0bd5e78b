package net.dalnovan.commons.session.listeners;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dalnovan.commons.listeners.CreateIncidentListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.DefineIncidentNet;
import net.dalnovan.commons.xml.message.UserMessage;

/**
 * One-shot listener for a single incident creation. It unregisters itself on the first
 * DefineIncidentNet for this incident and endpoint, or on any UserMessage of type "Error".
 */
public class CreateIncidentMessageListener implements XmlMessageEventListener {
	/**
	 * The session holds its listeners only weakly, so each pending creation keeps itself and its
	 * callback here until its outcome arrives.
	 */
	private static final Map<CreateIncidentMessageListener, CreateIncidentListener> PENDING = new ConcurrentHashMap<>();
	private EPSWSession mSession;
	private WeakReference<CreateIncidentListener> mReference;
	private String mIncidentName;

	public CreateIncidentMessageListener(EPSWSession session, CreateIncidentListener listener, String incidentName) {
		mSession = session;
		// Held weakly here; PENDING keeps it alive until the outcome has been delivered.
		mReference = new WeakReference<>(listener);
		PENDING.put(this, listener);
		mIncidentName = incidentName;
	}

	@Override
	public MessageFilter filter() {
		return new BasicMessageFilter().addMessageType(MessageType.DefineIncidentNet).addMessageType(MessageType.UserMessage);
	}

	@Override
	public void onMessage(XmlEventMessage message) {
		if (message != null && message.getMessage() != null && mSession != null) {
			MessageType type = message.getMessage().getMessageType();
			switch (type) {
			case DefineIncidentNet:
				handleDefineIncidentNet((DefineIncidentNet) message.getMessage());
				break;
			case UserMessage:
				handleUserMessage((UserMessage) message.getMessage());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void shutdown(String reason) {
		// the session is closing, so no outcome will arrive
		PENDING.remove(this);
	}

	private void handleDefineIncidentNet(DefineIncidentNet defineIncidentNet) {
		// check if it's the right incident and the endpoint that it's for the correct endpoint
		if (defineIncidentNet.getIncidentNetName().equals(mIncidentName) &&
				defineIncidentNet.getEndpointName().equals(mSession.getSessionData().getName()) ) {
			// Unregistered before the callback runs, so removal happens even if the callback
			// throws.
			mSession.removeListener(this);
			try {
				CreateIncidentListener listener = mReference.get();
				if(listener != null) {
					listener.onCreate(defineIncidentNet);
				}
			} catch (Exception er) {
				// Callback failures are reported here and not rethrown out of onMessage.
				mSession.getErrorController().onError(3, "Critical error in CreateIncidentListener callback: " + mReference.get(), new ServiceException(er));
			}
			PENDING.remove(this);
		}
	}

	private void handleUserMessage(UserMessage message) {
		// an error message ends the incident creation
		if (message.getType().equalsIgnoreCase("Error")) {
			mSession.removeListener(this);
			try {
				CreateIncidentListener listener = mReference.get();
				if(listener != null) {
					listener.onError(message);
				}
			} catch (Exception er) {
				mSession.getErrorController().onError(3, "Critical error in CreateIncidentListener callback: " + mReference.get(), new ServiceException(er));
			}
			PENDING.remove(this);
		}
	}
}
