/*
 * Stores datagrams that arrive on an incident conduit. A datagram on the "textmsg" conduit becomes
 * a TextMessage. That message gets the sender's agency and name from the endpoint table, is saved,
 * and is then broadcast through the session. Any other datagram that carries a file object updates
 * or deletes an incident-file record, depending on the object's message type. createIncidentFile
 * builds that record from the datagram and checks whether the file identifier is already stored.
 */
package net.dalnovan.commons.dao.impl;

import java.util.Date;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.EndpointDatabaseWorker;
import net.dalnovan.commons.data.IncidentDatabaseWorker;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.BaseFile;
import net.dalnovan.commons.xml.message.ConduitDatagram;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.client.ProducedTextMessage;

public class ConduitDatagramMessageDao implements MessageDao {
	private EPSWSession mSession;
	private Database mDatabase;

	/**
	 * Package-private, so instances are made from within this package; the session is used only to
	 * broadcast text messages.
	 */
	ConduitDatagramMessageDao(Database database, EPSWSession session) {
		mDatabase = database;
		mSession = session;
	}

	public void execute(Message message) throws ServiceException {
		IncidentDatabaseWorker incidentDatabaseWorker = mDatabase
				.getIncidentDatabaseWorker();
		// The caller must pass a ConduitDatagram; any other Message type fails here with
		// ClassCastException.
		ConduitDatagram datagram = (ConduitDatagram) message;
		// The match ignores case, so "TEXTMSG" also counts. With the literal on the left, a null
		// conduit does not throw and goes to the file branch.
		if ("textmsg"
				.equalsIgnoreCase(datagram.getConduit())) {
			// The timestamp is the time this node handled the datagram, not a time carried in the
			// datagram.
			TextMessage textMessage = new TextMessage()
			                               .setMessage(datagram.getDatagram())
			                               .setSourceEndpointId(datagram.getSourceEndpointId())
			                               .setIncidentNetId(datagram.getIncidentNetId())
			                               .setTimestamp(new Date());

			EndpointDatabaseWorker endpointDatabaseWorker = mDatabase
			                                                          .getEndpointDatabaseWorker();
			Endpoint endpoint = endpointDatabaseWorker
			                                  .findEndpoint(datagram
			                                                        .getSourceEndpointId());
			// An unknown sender gets empty strings instead of null, so the saved and broadcast
			// message always has agency and name set.
			if (endpoint == null) {
				textMessage.setSourceAgency("");
				textMessage.setSourceEndpointName("");
			} else {
				textMessage.setSourceAgency(endpoint.getAgency());
				textMessage.setSourceEndpointName(endpoint.getName());
			}
			// The message is saved before it is broadcast; if updateTextMessage throws, nothing is
			// broadcast.
			incidentDatabaseWorker.updateTextMessage(textMessage);
			mSession.broadcastMessage(new ProducedTextMessage(textMessage));
		} else {
			// A datagram that is neither a text message nor carries an object is ignored.
			if (datagram.getObject() != null) {
				MessageType type = datagram.getObject().getMessageType();
				// Message types other than the three below fall through and are ignored. A null
				// type would throw NullPointerException in the switch.
				switch (type) {
				case FileAvailableNotification:
					incidentDatabaseWorker
					                       .updateIncidentFile(createIncidentFile(datagram));
					break;
				// The record passed for deletion is built the same way as for updates, including
				// the extra lookup by identifier.
				case FileUnavailableNotification:
					incidentDatabaseWorker
					                       .deleteIncidentFile(createIncidentFile(datagram));
					break;
				case FileDownloadResponse:
					incidentDatabaseWorker
					                       .updateIncidentFile(createIncidentFile(datagram));
					break;
				}
			}
		}
	}

	/**
	 * Copies every file field from the datagram's object. If no record exists yet for the
	 * identifier, the status is forced to AVAILABLE. For example, a first notification for file
	 * "X" is stored as AVAILABLE whatever status it carried, while a later download response for
	 * "X" keeps its own status.
	 */
	private IncidentFile createIncidentFile(ConduitDatagram conduitDatagram)
	                                                                        throws DaoException {
		BaseFile file = conduitDatagram.getObject();
		IncidentFile prevFile = mDatabase.getIncidentDatabaseWorker()
		                                  .findIncidentFile(file.getIdentifier());
		IncidentFile incidentFile = new IncidentFile();
		incidentFile.setSourceEndpointId(conduitDatagram
		                                                .getSourceEndpointId());
		incidentFile.setIncidentId(conduitDatagram.getIncidentNetId());
		incidentFile.setIdentifier(file.getIdentifier());
		incidentFile.setTitle(file.getTitle());
		incidentFile.setProgress(file.getProgress());
		incidentFile.setTimestamp(file.getTimestamp());
		incidentFile.setLocation(file.getLocation());
		incidentFile.setDownloadState(file.getDownloadState());
		incidentFile.setStatus(file.getStatus());
		incidentFile.setSize(file.getSize());
		incidentFile.setDescription(file.getDescription());
		incidentFile.setDestination(file.getDestination());
		// Only whether a record exists matters; none of prevFile's fields are merged into the new
		// record.
		if (prevFile == null) {
			incidentFile.setStatus(IncidentFile.State.AVAILABLE);
		}
		return incidentFile;
	}
}
