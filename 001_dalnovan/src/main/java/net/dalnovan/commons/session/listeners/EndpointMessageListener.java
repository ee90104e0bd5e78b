/*
 * Fans out endpoint add, update and remove messages to every registered EndpointListener callback,
 * but only while the session reports CONNECTED. Callbacks are registered with addCallback and held
 * weakly, so the session code must keep its own strong reference to any listener that should keep
 * getting calls. Each handler walks the list in registration order and gives every callback its
 * own try block. One failing listener is reported to the session's error controller without
 * stopping delivery to the rest.
 */
package net.dalnovan.commons.session.listeners;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.listeners.EndpointListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.DefineEndpoint;
import net.dalnovan.commons.xml.message.client.ProducedRemoveEndpoint;
import net.dalnovan.commons.xml.message.client.ProducedUpdateEndpoint;

public class EndpointMessageListener implements XmlMessageEventListener {
	private EPSWSession mSession;
	/**
	 * CopyOnWriteArrayList lets callbacks be added or removed, even from inside a callback, while
	 * a dispatch loop iterates over its snapshot; entries whose listener was collected are skipped
	 * but are not pruned from the list.
	 */
	private List<WeakReference<EndpointListener>> mReference = new CopyOnWriteArrayList<>();

	public EndpointMessageListener(EPSWSession session) {
		mSession = session;
	}

	/**
	 * Adding the same listener twice creates two entries, so it is then called twice per message.
	 */
	public void addCallback(EndpointListener listener) {
		mReference.add(new WeakReference<>(listener));
	}

	public void removeCallback(EndpointListener listener) {
		for (WeakReference<EndpointListener> reference: mReference) {
			// Matches by identity; passing null matches, and removes, the first entry whose
			// listener has already been collected.
			if(reference.get() == listener) {
				mReference.remove(reference);
				// Returning right after the removal keeps later matching entries in the
				// list.
				return;
			}
		}
	}

	@Override
	public MessageFilter filter() {
		return new BasicMessageFilter().addMessageType(MessageType.DefineEndpoint).addMessageType(MessageType.PRODUCED_UpdateEndpoint).addMessageType(MessageType.PRODUCED_RemoveEndpoint);
	}

	@Override
	public void onMessage(XmlEventMessage message) {
		// Messages that arrive while the session is in any other status are dropped, not queued
		// for later delivery.
		if(mSession != null && SessionStatus.CONNECTED.equals(mSession.getSessionStatus()) && message != null && message.getMessage() != null) {
			MessageType type = message.getMessage().getMessageType();
			switch(type) {
			case PRODUCED_RemoveEndpoint:
				handleRemoveEndpoint((ProducedRemoveEndpoint) message.getMessage());
				break;
			case PRODUCED_UpdateEndpoint:
				handleUpdateEndpoint((ProducedUpdateEndpoint) message.getMessage());
				break;
			case DefineEndpoint:
				handleDefineEndpoint((DefineEndpoint) message.getMessage());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void shutdown(String reason) {}

	/**
	 * Dispatch order is registration order; the loop runs over a snapshot, so callbacks added
	 * during it are first called on the next message.
	 */
	protected void handleUpdateEndpoint(ProducedUpdateEndpoint endpoint) {
		for (WeakReference<EndpointListener> reference: mReference) {
			try {
				EndpointListener listener = reference.get();
				if(listener != null) {
					listener.onEndpointUpdated(endpoint);
				}
			} catch (Exception er) {
				// The reference is read again for the message text, so it can print null if the
				// listener was collected in between.
				mSession.getErrorController().onError(3, "Critical error in Endpoint callback: " + reference.get(), new ServiceException(er));
			}
		}
	}

	protected void handleRemoveEndpoint(ProducedRemoveEndpoint endpoint) {
		for (WeakReference<EndpointListener> reference: mReference) {
			try {
				EndpointListener listener = reference.get();
				if(listener != null) {
					listener.onEndpointRemoved(endpoint);
				}
			} catch (Exception er) {
				mSession.getErrorController().onError(3, "Critical error in Endpoint callback: " + reference.get(), new ServiceException(er));
			}
		}
	}

	protected void handleDefineEndpoint(DefineEndpoint endpoint) {
		for (WeakReference<EndpointListener> reference: mReference) {
			try {
				EndpointListener listener = reference.get();
				if(listener != null) {
					listener.onEndpointAdded(endpoint);
				}
			} catch (Exception er) {
				mSession.getErrorController().onError(3, "Critical error in Endpoint callback: " + reference.get(), new ServiceException(er));
			}
		}
	}
}
