/*
 * Fans out incident creation and removal messages to any number of IncidentListener callbacks held
 * by weak references. onMessage ignores everything unless the session is CONNECTED. It then routes
 * PRODUCED_DefineIncident to onIncidentAdded and RemoveIncidentNet to onIncidentRemoved on each
 * callback that has not been collected. A callback that throws is reported to the session's error
 * controller with code 3, and delivery continues with the remaining callbacks. Collected
 * references stay in the list and are simply skipped.
 */
package net.dalnovan.commons.session.listeners;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.listeners.IncidentListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.RemoveIncidentNet;
import net.dalnovan.commons.xml.message.client.ProducedDefineIncident;

public class IncidentMessageListener implements XmlMessageEventListener {
	
	/**
	 * Duplicates are allowed: adding the same listener twice gives two entries and two
	 * notifications per message, and each removeCallback call removes one entry.
	 */
	private List<WeakReference<IncidentListener>> mReference;
	private EPSWSession mSession;
	
	public IncidentMessageListener(EPSWSession session) {
		this.mReference = new ArrayList<WeakReference<IncidentListener>>();
		this.mSession = session;
	}
	
	public void addCallback(IncidentListener listener) {
		this.mReference.add(new WeakReference<IncidentListener>(listener));
	}
	
	/**
	 * Matches by identity; passing null removes the first reference whose listener has been
	 * collected.
	 */
	public void removeCallback(IncidentListener listener) {
		for(WeakReference<IncidentListener> reference : mReference) {
			if (reference.get() == listener) {
				mReference.remove(reference);
				// The break is required because continuing the for-each loop after removing from
				// the list would throw ConcurrentModificationException.
				break;
			}
		}
	}
	
	@Override
	public MessageFilter filter() {
		return new BasicMessageFilter()
				.addMessageType(MessageType.PRODUCED_DefineIncident)
				.addMessageType(MessageType.RemoveIncidentNet);
	}

	@Override
	public void onMessage(XmlEventMessage eventMessage) {
		// While the session is missing or not CONNECTED, both message types are dropped.
		if ((mSession == null) || !SessionStatus.CONNECTED.equals(mSession.getSessionStatus())) {
			return;
		} else if ((eventMessage != null) && (eventMessage.getMessage() != null)) {
			final MessageType type = eventMessage.getMessage().getMessageType();
			switch(type) {
				case PRODUCED_DefineIncident: {
					handleDefineIncidentNet((ProducedDefineIncident) eventMessage.getMessage());
					break;
				}
				case RemoveIncidentNet: {
					handleRemoveIncidentNet((RemoveIncidentNet) eventMessage.getMessage());
					break;
				}
				default:
					break;
			}
		}
	}
	
	@Override
	public void shutdown(String reason) {
		//needed for xml message event listener class
	}	
	
	protected void handleRemoveIncidentNet(RemoveIncidentNet msg) {
		for(WeakReference<IncidentListener> reference : mReference) {
			try {
				final IncidentListener listener = reference.get();
				if (listener != null) {
					listener.onIncidentRemoved(msg);
				}
			} catch (Exception er) {
				// The callback is re-read for the error text, so it prints null if it was
				// collected in the meantime.
				this.mSession.getErrorController().onError(3, "Critical error in Incident callback: " + reference.get(), new ServiceException(er));
			}
		}		
	}
	

	protected void handleDefineIncidentNet(ProducedDefineIncident msg) {
		for(WeakReference<IncidentListener> reference : mReference) {
			try {
				final IncidentListener listener = reference.get();
				if (listener != null) {
					listener.onIncidentAdded(msg);
				}
			} catch (Exception er) {
				this.mSession.getErrorController().onError(3, "Critical error in Incident callback: " + reference.get(), new ServiceException(er));
			}
		}
	}

}
