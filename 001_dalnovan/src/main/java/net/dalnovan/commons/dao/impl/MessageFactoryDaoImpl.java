/*
 * Picks the handler that applies a given message type, handing each one the shared database and,
 * where it needs one, the session. Callers get a handler from createMessageDao and then pass the
 * matching message to its execute. Every call builds a new handler, so no state carries over from
 * one message to the next.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.dao.MessageFactoryDao;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.MessageType;

public class MessageFactoryDaoImpl implements MessageFactoryDao {

	private Database mDatabase;
	private EPSWSession mSession;

	public MessageFactoryDaoImpl(Database database, EPSWSession session) {
		mDatabase = database;
		mSession = session;
	}


	/**
	 * A null type and any type without its own case both get a handler whose execute does nothing,
	 * so this method never returns null.
	 */
	@Override
	public MessageDao createMessageDao(MessageType messageType) {

		if(messageType == null)
			return new PassThroughMessageDao();

		switch(messageType) {
			case DefineEndpoint:
				return new DefineEndpointMessageDao(mDatabase);
			case RemoveEndpoint:
				return new RemoveEndpointMessageDao(mDatabase, mSession);
			case UpdateEndpoint:
				return new UpdateEndpointMessageDao(mDatabase, mSession);
			case CreateIncidentNet:
				return new CreateIncidentNetMessageDao(mDatabase);
			case DefineIncidentNet:
				return new DefineIncidentNetMessageDao(mDatabase);
			case RemoveIncidentNet:
				return new RemoveIncidentNetMessageDao(mDatabase);
			case RemoveIncidentNetMember:
				return new RemoveIncidentMemberMessageDao(mDatabase, mSession);
			case RemoveMember:
				return new RemoveMemberMessageDao(mDatabase, mSession);
			case UpdateIncidentNetMember:
				return new UpdateIncidentNetMemberMessageDao(mDatabase);
			case ConduitDatagram:
				return new ConduitDatagramMessageDao(mDatabase, mSession);
			case UpdateIncidentNetConduit:
				return new UpdateIncidentNetConduitMessageDao(mDatabase);
			case RemoveIncidentNetConduit:
				return new RemoveIncidentNetConduitMessageDao(mDatabase);
			default:
				return new PassThroughMessageDao();
		}

	}


}
