/*
 * Deletes an incident member without the lookup and broadcast that RemoveIncidentMemberMessageDao
 * performs, passing the session's endpoint id along with the request.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RemoveIncidentMember;

public class RemoveMemberMessageDao implements MessageDao {

	private Database mDatabase;
	private EPSession mSession;

	RemoveMemberMessageDao(Database database, EPSession session) {
		mDatabase = database;
		mSession = session;
	}

	/**
	 * The message is cast to RemoveIncidentMember, so any other message type fails before the
	 * delete runs.
	 */
	@Override
	public void execute(Message message) throws ServiceException {
		mDatabase.getIncidentDatabaseWorker()
				.deleteIncidentMember((RemoveIncidentMember) message, mSession.getSessionData().getEndpointId());
	}

}
