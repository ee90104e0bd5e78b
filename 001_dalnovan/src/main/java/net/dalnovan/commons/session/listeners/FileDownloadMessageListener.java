/*
 * Follows one file download by watching ConduitDatagram messages on the "file" conduit whose
 * object identifier matches the file given at construction. The message type and status of that
 * object pick the callback. FileDownloadResponse gives failed, ready or progress, while
 * unavailability and cancel responses end the download. On every ending outcome the listener
 * unregisters itself from the session and, if one was given, the IncidentListenerController before
 * calling back. Progress updates leave it registered.
 */
package net.dalnovan.commons.session.listeners;

import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.listeners.FileDownloadListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.BaseFile;
import net.dalnovan.commons.xml.message.ConduitDatagram;

public class FileDownloadMessageListener implements XmlMessageEventListener {
	private EPSWSession mSession;
	private FileDownloadListener mListener;
	private IncidentFile mFile;
	/**
	 * Optional; when null, only the session registration is removed on completion.
	 */
	private IncidentListenerController mController;

	public FileDownloadMessageListener(EPSWSession session, FileDownloadListener listener, IncidentFile file, IncidentListenerController controller) {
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
			// A null mFile makes this line throw, and the catch below reports it.
			if("file".equalsIgnoreCase(datagram.getConduit()) && datagram.getObject() != null &&
					mFile.getIdentifier().equals(datagram.getObject().getIdentifier())) {
				BaseFile file = datagram.getObject();
				// Without a callback, matching datagrams are consumed silently and the listener is
				// never unregistered.
				if(mListener != null) {
					// The callback receives the stored IncidentFile found by the datagram's
					// identifier, which may be null if the database has none.
					IncidentFile incidentFile = mSession.getDatabase().getIncidentDatabaseWorker().findIncidentFile(file.getIdentifier());
					switch (file.getMessageType()) {
					case FileDownloadResponse:
						// Status checks ignore case; any status other than failed or completed,
						// null included, counts as progress.
						if("failed".equalsIgnoreCase(file.getStatus())) {
							// Unregistering before the callback means the listener is removed even
							// if the callback throws.
							removeListener();
							mListener.onFailed(incidentFile);
						} else if ("completed".equalsIgnoreCase(file.getStatus())) {
							removeListener();
							mListener.onReady(incidentFile);
						} else {
							mListener.onUpdate(incidentFile);
						}
						break;
					case FileUnavailableNotification:
						removeListener();
						mListener.onFileRemoved(incidentFile);
						break;
					case FileCancelDownloadResponse:
						removeListener();
						mListener.onCanceled(incidentFile);
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception er) {
			// If the exception came from the database lookup, removeListener was never reached and
			// the listener stays registered.
			mSession.getErrorController().onError(3, "Critical error in FileDownload callback: " + mListener, new ServiceException(er));
		}
	}


	private void removeListener() {
		mSession.removeListener(this);
		if(mController != null) {
			mController.removeListener(this);
		}
	}
}
