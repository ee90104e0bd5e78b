/*
 * Saves an incident received as a message by handing it to the incident worker's updateIncident,
 * the same path DefineIncidentNetMessageDao takes.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentDatabaseWorker;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.Message;

public class CreateIncidentNetMessageDao implements MessageDao {
	private Database mDatabase;

	CreateIncidentNetMessageDao(Database database) {
		mDatabase = database;
	}

	public void execute(Message message) throws ServiceException {
		IncidentDatabaseWorker incidentDatabaseWorker = mDatabase
				.getIncidentDatabaseWorker();
		// The message object must itself be an Incident; any other Message type throws
		// ClassCastException.
		Incident incident = (Incident) message;
		incidentDatabaseWorker.updateIncident(incident);
	}
}
