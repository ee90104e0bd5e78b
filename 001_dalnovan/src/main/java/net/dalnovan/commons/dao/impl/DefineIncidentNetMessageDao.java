/*
 * Saves an incident definition through updateIncident. It behaves exactly like
 * CreateIncidentNetMessageDao, but is written as a single call.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.Message;

public class DefineIncidentNetMessageDao implements MessageDao {
	private Database mDatabase;

	DefineIncidentNetMessageDao(Database database) {
		mDatabase = database;
	}


	public void execute(Message message) throws ServiceException {
		
		// The cast fails with ClassCastException if the message is not an Incident.
		mDatabase.getIncidentDatabaseWorker()
		                     .updateIncident((Incident) message);
		
	}


}
