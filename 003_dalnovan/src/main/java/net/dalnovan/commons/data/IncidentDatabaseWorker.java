/*
 * Storage contract for incident data: incidents, their members, text messages, shared files and
 * conduit records. For each of these it offers update, delete and find operations. Creating and
 * cleaning up the backing tables are calls of their own. Lookups are keyed by incident net id,
 * with members further keyed by endpoint id and files by file name. Every operation reports
 * storage failure by throwing DaoException rather than returning a status.
 */
package net.dalnovan.commons.data;

import java.util.List;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.xml.message.RemoveIncidentMember;
import net.dalnovan.commons.xml.message.RemoveIncidentNetConduit;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;

public interface IncidentDatabaseWorker {
    void cleanUpIncidentTables() throws DaoException;

    void createIncidentTables() throws DaoException;

    void deleteIncident(Incident incident) throws DaoException;

    void updateIncident(Incident incident) throws DaoException;

    Incident findIncident(String incidentNetId) throws DaoException;

    void updateIncidentMember(IncidentMember member) throws DaoException;

    /**
     * Removal takes the removal message and the origin of that message, not an IncidentMember.
     */
    void deleteIncidentMember(RemoveIncidentMember member, String messageOrigin) throws DaoException;

    IncidentMember findIncidentMember(String incidentNetId, String endpointId) throws DaoException;

    /**
     * The caller supplies both the filter and the sort order that are applied to the members of
     * one incident.
     */
    List<IncidentMember> findIncidentMembers(String incidentNetId, EndpointFilter filter,
                                             EndpointOrderBy orderBy) throws DaoException;

    List<Incident> findIncidentsByMember(String member) throws DaoException;

    List<Incident> getAllIncidents() throws DaoException;

    /**
     * Narrows the incident list to those involving the given endpoint with the given member
     * status.
     */
    List<Incident> getAllIncidents(String endpointId,
                                   IncidentMember.Status status) throws DaoException;

    List<Incident> getAllIncidentsWithout(String member) throws DaoException;

    List<TextMessage> findTextMessages(String incidentNetId) throws DaoException;

    void updateTextMessage(TextMessage msg) throws DaoException;

    void deleteTextMessages(String incidentNetId) throws DaoException;

    void updateIncidentFile(IncidentFile file) throws DaoException;

    void deleteIncidentFile(IncidentFile file) throws DaoException;

    List<IncidentFile> findIncidentFiles(String incidentNetId) throws DaoException;

    IncidentFile findIncidentFile(String fileName) throws DaoException;

    List<IncidentFile> getAllIncidentFiles() throws DaoException;

    void updateIncidentNetConduit(UpdateIncidentNetConduit conduit) throws DaoException;

    void deleteIncidentNetConduit(RemoveIncidentNetConduit conduit) throws DaoException;

    List<UpdateIncidentNetConduit> getAllIncidentNetConduits() throws DaoException;

    /**
     * Returns the conduits of one incident limited to a single conduit type.
     */
    List<UpdateIncidentNetConduit> findIncidentNetConduits(String incidentNetId,
                                                           IncidentConduitType type) throws DaoException;

    /**
     * Finds at most one conduit record, identified by incident and endpoint together.
     */
    UpdateIncidentNetConduit findIncidentNetConduit(String incidentNetId,
                                                    String endpointId) throws DaoException;
}
