/*
 * Hands an UpdateIncidentNetConduit message to the incident database worker, which updates the
 * conduit it describes; the result is neither read back nor broadcast.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;

public class UpdateIncidentNetConduitMessageDao implements MessageDao {

	private Database mDatabase;

	UpdateIncidentNetConduitMessageDao(Database database) {
		mDatabase = database;
	}

	@Override
	public void execute(Message message) throws ServiceException {
		mDatabase.getIncidentDatabaseWorker().updateIncidentNetConduit((UpdateIncidentNetConduit)message);
	}
}
