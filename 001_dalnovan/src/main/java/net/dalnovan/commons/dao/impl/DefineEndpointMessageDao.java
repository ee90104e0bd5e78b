/*
 * Saves an endpoint definition received as a message by passing it to the endpoint worker's
 * updateEndpoint.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.data.EndpointDatabaseWorker;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.DefineEndpoint;
import net.dalnovan.commons.xml.message.Message;

public class DefineEndpointMessageDao implements MessageDao {
	private Database mDatabase;

	DefineEndpointMessageDao(Database database) {
		mDatabase = database;
	}


	public void execute(Message message) throws ServiceException {
		EndpointDatabaseWorker endpointDatabaseWorker = mDatabase
				.getEndpointDatabaseWorker();
		// The message itself is the DefineEndpoint object that gets stored. Passing any other
		// Message type throws ClassCastException.
		DefineEndpoint defineEndpoint = (DefineEndpoint) message;
		endpointDatabaseWorker.updateEndpoint(defineEndpoint);
	}
	
	
	
	
}
