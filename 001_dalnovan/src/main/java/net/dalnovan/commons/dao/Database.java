/*
 * Combines the schema contract with access to the endpoint, incident and talkgroup workers; a
 * connection can be handed in through setDatabaseConnection instead of being opened here.
 */
package net.dalnovan.commons.dao;

import net.dalnovan.commons.dao.impl.DatabaseSchema;
import net.dalnovan.commons.data.EndpointDatabaseWorker;
import net.dalnovan.commons.data.IncidentDatabaseWorker;
import net.dalnovan.commons.data.TalkgroupDatabaseWorker;

public interface Database extends DatabaseSchema {
    void setDatabaseConnection(DatabaseConnection connection);
    EndpointDatabaseWorker getEndpointDatabaseWorker();
    IncidentDatabaseWorker getIncidentDatabaseWorker();
    TalkgroupDatabaseWorker getTalkgroupDatabaseWorker();
}
