/*
 * Updates an incident member through the incident database worker, with no broadcast.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.data.IncidentDatabaseWorker;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.Message;

public class UpdateIncidentNetMemberMessageDao implements MessageDao {

    private Database mDatabase;
    
    UpdateIncidentNetMemberMessageDao(Database database) {
        mDatabase = database;
    }
    
    /**
     * The message is cast to IncidentMember, so a message of any other type throws
     * ClassCastException before any database work.
     */
    @Override
    public void execute(Message message) throws ServiceException {
        IncidentDatabaseWorker incidentDatabaseWorker = mDatabase.getIncidentDatabaseWorker();
        incidentDatabaseWorker.updateIncidentMember((IncidentMember)message);
    }
}
