/*
 * Stores incidents and everything attached to them (members, text and file messages, conduits,
 * device controls) in HSQL tables reached through one shared HSQLSchema. createIncidentTables
 * builds the seven tables and cleanUpIncidentTables drops them; the tables must exist before any
 * other call reads or writes them. Every other method creates a fresh, specialised worker bound to
 * the same schema and hands the call to it, so the schema is the only state kept between calls.
 * deleteIncident and deleteIncidentMember are the only methods that chain several workers, to
 * remove the rows that belong to an incident or to a member leaving it.
 */
package net.dalnovan.commons.dao.worker;

import java.util.List;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentConduitType;
import net.dalnovan.commons.data.IncidentDatabaseWorker;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.commons.xml.message.RemoveIncidentMember;
import net.dalnovan.commons.xml.message.RemoveIncidentNetConduit;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;

import org.apache.commons.codec.binary.StringUtils;

/**
 * Implements the IncidentDatabaseWorker interface as a thin dispatcher; the specialised workers it
 * builds are cheap and hold nothing but the schema, so none of them is cached.
 */
public class IncidentDatabaseWorkerImpl extends BaseDatabaseWorker implements IncidentDatabaseWorker {
    /**
     * Shared by every worker created here, so all of them run against the same database.
     */
    private HSQLSchema mHSQLSchema;

    public IncidentDatabaseWorkerImpl(HSQLSchema hSQLSchema) {
        mHSQLSchema = hSQLSchema;
    }

    @Override
    public void cleanUpIncidentTables() throws DaoException {
        // Drops the same seven tables that createIncidentTables creates; the DDL declares no
        // foreign keys between them, so the schema puts no constraint on the drop order.
        mHSQLSchema.dropTable("incidents");
        mHSQLSchema.dropTable("incident_members");
        mHSQLSchema.dropTable("incident_conduits");
        mHSQLSchema.dropTable("text_messages");
        mHSQLSchema.dropTable("file_messages");
        mHSQLSchema.dropTable("incident_net_conduit");
        mHSQLSchema.dropTable("dev_control");
    }

    @Override
    public void createIncidentTables() throws DaoException {
        // incident_net_id is the primary key, so each incident has one row; auto_timestamp is
        // filled by the database on insert. "if not exists" lets this method run again on an
        // existing database without failing.
        mHSQLSchema
                .updateExecute(
                        "create table if not exists incidents"
                                + "(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, "
                                +  "incident_net_id VARCHAR(1000) PRIMARY KEY, "
                                + "agency VARCHAR(1000), "
                                + "endpoint_name VARCHAR(1000), incident_name VARCHAR(1000), secured VARCHAR(1000), location VARCHAR(1000), incident_type VARCHAR(1000), creator VARCHAR(1000), automap VARCHAR(1000), "
                                + " );");

        // No key is declared, so one row per (endpointId, incident_net_id) pair is kept only
        // because IncidentMemberDatabaseWorker.updateIncidentMember looks the pair up and updates
        // instead of inserting when it is found.
        mHSQLSchema
                .updateExecute(
                        "create table if not exists incident_members"
                                + "(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, "
                                + "endpointId VARCHAR(1000), "
                                + "incident_net_id VARCHAR(1000), "
                                + "inviting_endpoint VARCHAR(1000), selected_channel_id VARCHAR(1000), selected_channel_name VARCHAR(1000), "
                                + "destination VARCHAR(1000), status VARCHAR(1000), controllable VARCHAR(1000) "
                                + ");");

        // Conduit rows carry only the incident id and descriptive text fields.
        mHSQLSchema
                .updateExecute(
                        "create table if not exists incident_conduits"
                                + "(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, "
                                + "incident_net_id VARCHAR(1000), "
                                + "flow VARCHAR(1000), type VARCHAR(1000), name VARCHAR(1000) "
                                + ");");

        // message allows up to 1,000,000 characters; time_stamp defaults to the insert time like
        // auto_timestamp, but it is a separate column that callers may set.
        mHSQLSchema
                .updateExecute(
                        "create table if not exists text_messages"
                                + "(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, "
                                + "time_stamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, "
                                + "agency VARCHAR(1000), endpoint_name VARCHAR(1000), endpointId VARCHAR(1000), "
                                + "incident_net_id VARCHAR(1000), message VARCHAR(1000000) "
                                + ");");

        // Every field, including size, time_stamp and file_progress, is stored as VARCHAR, so
        // numbers and times are kept as text and compared as text in SQL.
        mHSQLSchema
                .updateExecute(
                        "create table if not exists file_messages"
                                + "(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, "
                                + "id VARCHAR(1000), incident_net_id VARCHAR(1000), title VARCHAR(1000), size VARCHAR(1000), time_stamp VARCHAR(1000), location VARCHAR(1000), "
                                + "state VARCHAR(1000), download_state VARCHAR(1000), status VARCHAR(1000), file_progress VARCHAR(1000), description VARCHAR(1000), "
                                + "endpointId VARCHAR(1000), destination VARCHAR(1000) "
                                + ");");

        // Per-endpoint conduit state within an incident, read and written by
        // IncidentNetConduitWorker.
        mHSQLSchema
                .updateExecute(
                        "create table if not exists incident_net_conduit"
                                + "(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, "
                                + "incident_net_id VARCHAR(1000), conduit VARCHAR(1000), endpointId VARCHAR(1000), "
                                + "rx_enabled VARCHAR(1000), flow_state VARCHAR(1000), name VARCHAR(1000), flow VARCHAR(1000), type VARCHAR(1000), "
                                + " );");

        // Device-control rows are tied to a member through endpointId and incident_net_id, which
        // is how DevControlDatabaseWorker finds and deletes them.
        mHSQLSchema
                .updateExecute(
                        "create table if not exists dev_control"
                                + "(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, "
                                + "endpointId VARCHAR(1000), incident_net_id VARCHAR(1000), name VARCHAR(1000), "
                                + "val VARCHAR(1000), type VARCHAR(1000) "
                                + ");");
    }

    @Override
    public void deleteIncident(Incident incident) throws DaoException {
        // Removes the incident row, then its files, text messages, members and device controls,
        // all keyed by the incident's net id. A DaoException from any step stops the steps after
        // it. incident_net_conduit rows are not touched here.
        new IncidentsDatabaseWorker(mHSQLSchema).deleteIncident(incident);
        new FileMessageDatabaseWorker(mHSQLSchema).deleteAllFiles(incident.getIncidentNetId());
        new TextMessageDatabaseWorker(mHSQLSchema, incident.getIncidentNetId()).deleteMessages();
        new IncidentMemberDatabaseWorker(mHSQLSchema).deleteAllMembersFrom(incident.getIncidentNetId());
        new DevControlDatabaseWorker(mHSQLSchema).deleteAllDevControlsFrom(incident.getIncidentNetId());
    }

    @Override
    public void updateIncident(Incident incident) throws DaoException {
        new IncidentsDatabaseWorker(mHSQLSchema).updateIncident(incident);
    }

    @Override
    public Incident findIncident(String incidentId) throws DaoException {
        return new IncidentsDatabaseWorker(mHSQLSchema).findIncident(incidentId);
    }

    @Override
    public void updateIncidentMember(IncidentMember incidentMember) throws DaoException {
        // The member worker chooses between insert and update and also refreshes the member's
        // endpoint row and device controls.
        new IncidentMemberDatabaseWorker(mHSQLSchema).updateIncidentMember(incidentMember);
    }

    @Override
    public void deleteIncidentMember(RemoveIncidentMember incidentMember, String myEndpointId) throws DaoException {
        // Removes the member row and that member's device controls; the null checks on both ids
        // happen inside this call.
        new IncidentMemberDatabaseWorker(mHSQLSchema).deleteIncidentMember(incidentMember);
        // When this endpoint itself leaves the incident, its local files and messages go too
        if (StringUtils.equals(myEndpointId, incidentMember.getEndpointId())) {
            new FileMessageDatabaseWorker(mHSQLSchema).deleteAllFiles(incidentMember.getIncidentNetId());
            new TextMessageDatabaseWorker(mHSQLSchema, incidentMember.getIncidentNetId()).deleteMessages();
        }
    }

    @Override
    public List<IncidentMember> findIncidentMembers(String incidentId, EndpointFilter filter, EndpointOrderBy orderBy)
            throws DaoException {
        // The member worker rejects a null or empty incidentId with a DaoException instead of
        // returning an empty list.
        return new IncidentMemberDatabaseWorker(mHSQLSchema).findIncidentMembers(incidentId, filter, orderBy);
    }

    @Override
    public List<Incident> findIncidentsByMember(String endpointId) throws DaoException {
        return new IncidentsDatabaseWorker(mHSQLSchema).findIncidentsByMember(endpointId);
    }

    @Override
    public IncidentMember findIncidentMember(String endpointId, String incidentId) throws DaoException {
        // Returns null when no member row joined to an endpoint row exists for the pair.
        return new IncidentMemberDatabaseWorker(mHSQLSchema).findIncidentMember(endpointId, incidentId);
    }

    @Override
    public List<Incident> getAllIncidents() throws DaoException {
        return new IncidentsDatabaseWorker(mHSQLSchema).getAllIncidents();
    }

    @Override
    public List<Incident> getAllIncidents(String endpointId, IncidentMember.Status status) throws DaoException {
        // Narrows getAllIncidents to incidents where the endpoint is a member with the given
        // status.
        return new IncidentsDatabaseWorker(mHSQLSchema).getAllIncidents(endpointId, status);
    }

    @Override
    public List<Incident> getAllIncidentsWithout(String endpointId) throws DaoException {
        return new IncidentsDatabaseWorker(mHSQLSchema).getAllIncidentsWithout(endpointId);
    }

    @Override
    public List<TextMessage> findTextMessages(String incidentNetId) throws DaoException {
        // TextMessageDatabaseWorker is bound to one incident per instance, so a new one is made
        // for each incident id.
        return new TextMessageDatabaseWorker(mHSQLSchema, incidentNetId).getMessages();
    }

    @Override
    public void updateTextMessage(TextMessage textMessage) throws DaoException {
        // Despite the method name, this always goes to insertMessage, with the worker bound to the
        // message's own incident.
        new TextMessageDatabaseWorker(mHSQLSchema, textMessage.getIncidentNetId()).insertMessage(textMessage);
    }

    @Override
    public void deleteTextMessages(String incidentNetId) throws DaoException {
        new TextMessageDatabaseWorker(mHSQLSchema, incidentNetId).deleteMessages();
    }

    @Override
    public void updateIncidentFile(IncidentFile incidentFile) throws DaoException {
        // The file worker decides how the IncidentFile is written to file_messages.
        new FileMessageDatabaseWorker(mHSQLSchema).updateFile(incidentFile);
    }

    @Override
    public void deleteIncidentFile(IncidentFile incidentFile) throws DaoException {
        new FileMessageDatabaseWorker(mHSQLSchema).deleteFile(incidentFile);
    }

    @Override
    public List<IncidentFile> findIncidentFiles(String incidentNetId) throws DaoException {
        return new FileMessageDatabaseWorker(mHSQLSchema).getFiles(incidentNetId);
    }

    @Override
    public IncidentFile findIncidentFile(String uniqueFileId) throws DaoException {
        // Looks a file up by its unique id alone, not scoped to any incident.
        return new FileMessageDatabaseWorker(mHSQLSchema).getFile(uniqueFileId);
    }

    @Override
    public List<IncidentFile> getAllIncidentFiles() throws DaoException {
        return new FileMessageDatabaseWorker(mHSQLSchema).getAllFiles();
    }

    @Override
    public void updateIncidentNetConduit(UpdateIncidentNetConduit conduit) throws DaoException {
        // Conduits are passed as the XML message types themselves rather than as separate data
        // objects.
        new IncidentNetConduitWorker(mHSQLSchema).updateIncidentNetConduit(conduit);
    }

    @Override
    public void deleteIncidentNetConduit(RemoveIncidentNetConduit conduit) throws DaoException {
        new IncidentNetConduitWorker(mHSQLSchema).deleteIncidentNetConduit(conduit);
    }

    @Override
    public List<UpdateIncidentNetConduit> getAllIncidentNetConduits() throws DaoException {
        return new IncidentNetConduitWorker(mHSQLSchema).findAllConduits();
    }

    @Override
    public List<UpdateIncidentNetConduit> findIncidentNetConduits(String incidentNetId, IncidentConduitType type)
            throws DaoException {
        // Filters the incident's conduits by IncidentConduitType.
        return new IncidentNetConduitWorker(mHSQLSchema).findConduits(incidentNetId, type);
    }

    @Override
    public UpdateIncidentNetConduit findIncidentNetConduit(String incidentNetId, String name)
            throws DaoException {
        // Finds one conduit by incident and conduit name.
        return new IncidentNetConduitWorker(mHSQLSchema).findConduit(incidentNetId, name);
    }
}
