/*
 * Follows one file share by watching ConduitDatagram messages on the "file" conduit whose object
 * identifier matches the file given at construction. A FileShareResponse with status failed or
 * completed ends the share, and any other status is reported as progress. A
 * FileAvailableNotification also counts as completion. On each ending outcome the listener
 * unregisters from the session and, when present, the IncidentListenerController before invoking
 * the callback.
 */
package net.dalnovan.commons.session.listeners;

import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.listeners.FileShareListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.BaseFile;
import net.dalnovan.commons.xml.message.ConduitDatagram;

public class FileShareMessageListener implements XmlMessageEventListener {
	private EPSWSession mSession;
	private FileShareListener mListener;
	private IncidentFile mFile;
	/**
	 * Optional; when null, only the session registration is removed.
	 */
	private IncidentListenerController mController;

	public FileShareMessageListener(EPSWSession session, FileShareListener listener, IncidentFile file, IncidentListenerController controller) {
		mSession = session;
		mListener = listener;
		mFile = file;
		mController = controller;
	}

	@Override
	public MessageFilter filter() {
		return new BasicMessageFilter().addMessageType(MessageType.ConduitDatagram);
	}

	@Override
	public void onMessage(XmlEventMessage message) {
		if (message != null && message.getMessage() != null && mSession != null) {
			MessageType type = message.getMessage().getMessageType();
			switch (type) {
			case ConduitDatagram:
				handleConduitDatagram((ConduitDatagram) message.getMessage());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void shutdown(String reason) {}

	protected void handleConduitDatagram(ConduitDatagram datagram) {
		try {
			// The conduit name is compared ignoring case; datagrams for other conduits or other
			// files fall through untouched.
			if("file".equalsIgnoreCase(datagram.getConduit()) && datagram.getObject() != null &&
					mFile.getIdentifier().equals(datagram.getObject().getIdentifier())) {
				BaseFile file = datagram.getObject();
				// With no callback, matching datagrams do nothing and the listener stays
				// registered.
				if(mListener != null) {
					// Looked up by identifier from the database, so the callback may receive null
					// if no file is stored.
					IncidentFile incidentFile = mSession.getDatabase().getIncidentDatabaseWorker().findIncidentFile(file.getIdentifier());
					switch (file.getMessageType()) {
					case FileShareResponse:
						// A null or unrecognised status is passed to onUpdate and keeps the
						// listener active.
						if("failed".equalsIgnoreCase(file.getStatus())) {
							removeListener();
							mListener.onFailed(incidentFile);
						} else if ("completed".equalsIgnoreCase(file.getStatus())) {
							removeListener();
							mListener.onCompleted(incidentFile);
						} else {
							mListener.onUpdate(incidentFile);
						}
						break;
					// Completion can be signalled either by a completed response or by this
					// notification; whichever arrives first unregisters the listener, so
					// onCompleted fires once per listener.
					case FileAvailableNotification:
						removeListener();
						mListener.onCompleted(incidentFile);
						break;
					default:
						break;				
					}
				}
			}
		} catch (Exception er) {
			// Errors from the database lookup arrive before removeListener, leaving the listener
			// registered; errors thrown by a callback arrive after it has already been removed.
			mSession.getErrorController().onError(3, "Critical error in FileShare callback: " + mListener, new ServiceException(er));
		}
	}

	private void removeListener() {
		mSession.removeListener(this);
		if(mController != null) {
			mController.removeListener(this);
		}
	}
}
