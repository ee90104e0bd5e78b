/*
 * Passes a RemoveIncidentNetConduit message straight to the incident database worker to delete
 * that conduit; no lookup or broadcast follows.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RemoveIncidentNetConduit;

public class RemoveIncidentNetConduitMessageDao implements MessageDao {

	private Database mDatabase;

	RemoveIncidentNetConduitMessageDao(Database database) {
		mDatabase = database;
	}

	@Override
	public void execute(Message message) throws ServiceException {
		mDatabase.getIncidentDatabaseWorker().deleteIncidentNetConduit((RemoveIncidentNetConduit)message);
	}
}
