/*
 * Applies an endpoint update to the database and then broadcasts the endpoint as it is now stored.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.EndpointDatabaseWorker;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.UpdateEndpoint;
import net.dalnovan.commons.xml.message.client.ProducedUpdateEndpoint;

public class UpdateEndpointMessageDao implements MessageDao {

    private Database mDatabase;
    private EPSWSession mSession;

    UpdateEndpointMessageDao(Database database, EPSWSession session) {
        mDatabase = database;
        mSession = session;
    }
    
    @Override
    public void execute(Message message) throws ServiceException {

        UpdateEndpoint endpoint = (UpdateEndpoint)message;

        EndpointDatabaseWorker dbWorker = mDatabase.getEndpointDatabaseWorker();

        // The update runs first and the endpoint is read again afterwards, so the broadcast shows
        // what the database now holds rather than only the fields in the message.
        dbWorker.updateEndpoint(endpoint);

        Endpoint producedEndpoint = mDatabase.getEndpointDatabaseWorker().findEndpoint(endpoint.getEndpointId());

        // If the id no longer matches a stored endpoint, the update has still run but nothing is
        // broadcast.
        if(producedEndpoint != null)
            mSession.broadcastMessage(new ProducedUpdateEndpoint(producedEndpoint));
    }
}
