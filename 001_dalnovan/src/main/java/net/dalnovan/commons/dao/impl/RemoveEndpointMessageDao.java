/*
 * Deletes the endpoint named by a RemoveEndpoint message and broadcasts the removal to the
 * session.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.EndpointDatabaseWorker;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RemoveEndpoint;
import net.dalnovan.commons.xml.message.client.ProducedRemoveEndpoint;

public class RemoveEndpointMessageDao implements MessageDao {

    private Database mDatabase;
    private EPSWSession mSession;

    RemoveEndpointMessageDao(Database database, EPSWSession session) {
        mDatabase = database;
        mSession = session;
    }

    @Override
    public void execute(Message message) throws ServiceException {
        // The endpoint is read before the delete so that the broadcast can still carry its details
        // after the stored row has been removed.
        Endpoint removedEndpoint = mDatabase.getEndpointDatabaseWorker().findEndpoint(((RemoveEndpoint)message).getEndpointId());

        EndpointDatabaseWorker endpointDatabaseWorker = mDatabase.getEndpointDatabaseWorker();
        endpointDatabaseWorker.deleteEndpoint((RemoveEndpoint)message);

        // If no endpoint matched the id, the delete still runs but nothing is broadcast.
        if(removedEndpoint != null) {
            mSession.broadcastMessage(new ProducedRemoveEndpoint(removedEndpoint));
        }
    }
}
