/*
 * Defines incident storage: the incident tables and four related record sets. These are members
 * keyed by incident net id and agency, text messages per incident, incident files, and net
 * conduits keyed by incident net id and endpoint id. Conduits are stored and returned as the
 * UpdateIncidentNetConduit message type and removed with RemoveIncidentNetConduit. Every operation
 * declares DaoException.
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

    Incident findIncident(String incidentId) throws DaoException;

    void updateIncidentMember(IncidentMember member) throws DaoException;

    /**
     * Removal takes the message together with an agency, the same agency that findIncidentMember
     * pairs with an incident net id.
     */
    void deleteIncidentMember(RemoveIncidentMember message, String agency) throws DaoException;

    IncidentMember findIncidentMember(String incidentNetId, String agency) throws DaoException;

    List<IncidentMember> findIncidentMembers(String incidentNetId, EndpointFilter filter,
        EndpointOrderBy orderBy) throws DaoException;

    List<Incident> findIncidentsByMember(String agency) throws DaoException;

    List<Incident> getAllIncidents() throws DaoException;

    List<TextMessage> findTextMessages(String incidentNetId) throws DaoException;

    void updateTextMessage(TextMessage textMsg) throws DaoException;

    /**
     * Deletes text messages for a whole incident in a single call, while files are deleted one
     * record at a time.
     */
    void deleteTextMessages(String incidentId) throws DaoException;

    void updateIncidentFile(IncidentFile incidentFile) throws DaoException;

    void deleteIncidentFile(IncidentFile incidentFile) throws DaoException;

    List<IncidentFile> findIncidentFiles(String incidentNetId) throws DaoException;

    /**
     * Looks up a file by its filename alone, without an incident id.
     */
    IncidentFile findIncidentFile(String filename) throws DaoException;

    List<IncidentFile> getAllIncidentFiles() throws DaoException;

    void updateIncidentNetConduit(UpdateIncidentNetConduit incidentNetConduit) throws DaoException;

    void deleteIncidentNetConduit(RemoveIncidentNetConduit incidentNetConduit) throws DaoException;

    List<UpdateIncidentNetConduit> getAllIncidentNetConduits() throws DaoException;

    List<UpdateIncidentNetConduit> findIncidentNetConduits(String incidentNetId,
        IncidentConduitType conduitType) throws DaoException;

    /**
     * Identifies a conduit by its incident net id together with its endpoint id.
     */
    UpdateIncidentNetConduit findIncidentNetConduit(String incidentNetId, String endpointId) throws DaoException;

}
