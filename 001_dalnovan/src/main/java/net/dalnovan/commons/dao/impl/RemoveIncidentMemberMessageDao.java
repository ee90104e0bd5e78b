/*
 * Removes one member from an incident net and broadcasts the removal through the session, together
 * with the reason the message gives.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.data.IncidentDatabaseWorker;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.RemoveReason;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RemoveIncidentMember;
import net.dalnovan.commons.xml.message.client.ProducedRemoveIncidentMember;

public class RemoveIncidentMemberMessageDao implements MessageDao {

    private Database mDatabase;
    private EPSWSession mSession;

	RemoveIncidentMemberMessageDao(Database database, EPSWSession session) {
        mDatabase = database;
        mSession = session;
    }

    @Override
    public void execute(Message message) throws ServiceException {

        RemoveIncidentMember removeIncidentMember = (RemoveIncidentMember)message;
        // The member is looked up by endpoint id and incident net id before the delete, so its
        // details are still available for the broadcast.
        IncidentMember removedMember = mDatabase.getIncidentDatabaseWorker().findIncidentMember(removeIncidentMember.getEndpointId(), removeIncidentMember.getIncidentNetId());

        IncidentDatabaseWorker incidentDatabaseWorker = mDatabase.getIncidentDatabaseWorker();
        // The second argument is the endpoint id of this session's own data, not one taken from
        // the message.
        incidentDatabaseWorker.deleteIncidentMember((RemoveIncidentMember)message, mSession.getSessionData().getEndpointId());

        // The message's reason is turned into a RemoveReason for the broadcast; if no member
        // matched, nothing is sent.
        if(removedMember != null)
            mSession.broadcastMessage(new ProducedRemoveIncidentMember(removedMember).setReason(RemoveReason.getValue(removeIncidentMember.getReason())));
    }
}
