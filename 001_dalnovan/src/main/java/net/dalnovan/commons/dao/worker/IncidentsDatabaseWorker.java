/*
 * Keeps incident rows and their per-incident conduit rows in the incidents and incident_conduits
 * tables. Incident rows themselves are built by IncidentPreparedStatement for insert, update and
 * delete. Conduits are handled here by replacement: every update first deletes all conduit rows
 * for the incident net id, then re-inserts the incident's current list. Reading goes the other
 * way: each incident row turned into an object triggers a further query that loads its conduits,
 * so every finder returns incidents with their conduits attached.
 */
package net.dalnovan.commons.dao.worker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.dao.worker.prep.IncidentPreparedStatement;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.xml.message.Conduit;

/**
 * This class does all of the CRUD operations for the incident objects.
 * Each incident also has a list of Conduit(s)
 *
 */
public class IncidentsDatabaseWorker extends BaseDatabaseWorker {

    /**
     * Single-incident lookup by incident net id.
     */
    private static final String HSQL_STATEMENT_FIND_INCIDENT = "SELECT * FROM " +
            "incidents WHERE incident_net_id = ?";

    /**
     * Returns incident columns for every incident that has a member row with the given endpoint
     * id, by joining on incident_net_id.
     */
    private static final String HSQL_STATEMENT_FIND_INCIDENTS_MEMBER_IS_PART_OF =
            "SELECT * FROM incidents " +
                    "INNER JOIN incident_members " +
                    "ON incident_members.incident_net_id=incidents.incident_net_id " +
                    "WHERE incident_members.endpointId = ?";

    /**
     * Conduit rows carry only the incident net id, type, flow and name.
     */
    private static final String HSQL_STATEMENT_INSERT_CONDUIT =
            "INSERT INTO incident_conduits (incident_net_id, type, flow, name ) VALUES (?,?,?,?)";
    /**
     * Conduit lookup by incident net id, joined to the incidents table.
     */
    private static final String HSQL_STATEMENT_FIND_CONDUITS =
            "SELECT * FROM incident_conduits " +
                    "FULL JOIN incidents " +
                    "ON incident_conduits.incident_net_id=incidents.incident_net_id WHERE " +
                    "incident_net_id" +
                    " = ?";
    /**
     * Clears every conduit row of one incident; used both on delete and as the first step of
     * replacing conduits on update.
     */
    private static final String HSQL_STATEMENT_DELETE_CONDUITS =
            "DELETE FROM incident_conduits WHERE incident_net_id = ?";

    /**
     * Source of every prepared statement used by this worker.
     */
    private HSQLSchema mHSQLSchema;

    public IncidentsDatabaseWorker(HSQLSchema hsqlSchema) {
        this.mHSQLSchema = hsqlSchema;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                      Public Interface                                 //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Deletes the Incident and its conduits from the database
     *
     * @param incident - The incident to delete from the database
     * @throws DaoException - Thrown if there are any errors
     */
    public void deleteIncident(Incident incident) throws DaoException {
        // Only a null incident is rejected here; the id itself is not checked before building the
        // statements.
        validateIncident(incident);
        try {
            IncidentPreparedStatement preparedStatement = new IncidentPreparedStatement(incident);
            PreparedStatement delete = preparedStatement.delete(mHSQLSchema);
            delete.executeUpdate();
            delete.close();
            // Conduits are removed after the incident row; if this step fails, the incident row is
            // already gone.
            deleteConduits(incident.getIncidentNetId());
        } catch (Exception er) {
            throw new DaoException("Error deleting incident: " + incident.toString(), er);
        }
    }

    /**
     * Updates the Incident if it exists, inserts if it doesn't.  Also takes care
     * of conduits.
     *
     * @param incident - The incident to Update or Insert
     * @throws DaoException - Thrown if there are any errors
     */
    public void updateIncident(Incident incident) throws DaoException {
        validateIncident(incident);
        try {
            // Existence is decided by a full lookup, which also loads conduits, rather than by a
            // count query.
            if (findIncident(incident.getIncidentNetId()) != null) {
                IncidentPreparedStatement preparedStatement = new IncidentPreparedStatement(incident);
                PreparedStatement update = preparedStatement.update(mHSQLSchema);
                update.executeUpdate();
                update.close();
            } else {
                // insert
                IncidentPreparedStatement preparedStatement = new IncidentPreparedStatement(incident);
                PreparedStatement insert = preparedStatement.create(mHSQLSchema);
                insert.executeUpdate();
                insert.close();
            }
            // Runs on both branches, so the stored conduit set always becomes the incident's
            // current list.
            updateConduits(incident);
        } catch (Exception er) {
            throw new DaoException("Error updating incident: " + incident.toString(), er);
        }
    }

    /**
     * Finds an incident based on the incidentId
     *
     * @param incidentId - The incidentId to search for
     * @return - The Incident or null if not found.
     * @throws DaoException - Any errors
     */
    public Incident findIncident(String incidentId) throws DaoException {
        Incident incident = null;
        ResultSet resultSet = null;
        // A null id throws rather than returning null; null is returned only when no row matches.
        if (incidentId != null) {
            try {
                PreparedStatement statement =
                        mHSQLSchema.getPreparedStatement(HSQL_STATEMENT_FIND_INCIDENT);
                statement.setString(1, incidentId);
                resultSet = statement.executeQuery();
                // If several rows share the id, the last one read wins.
                while (resultSet.next()) {
                    incident = createIncidentFromSet(resultSet);
                }
                statement.close();
            } catch (Exception er) {
                closeSet(resultSet);
                throw new DaoException("Error finding incident: " + incidentId, er);
            }
        } else {
            throw new DaoException("IncidentId is null");
        }
        return incident;
    }

    /**
     * Lists incidents in which the given endpoint is a member; a null or empty endpoint id throws
     * instead of returning an empty list.
     */
    public List<Incident> findIncidentsByMember(String endpoingId) throws DaoException {
        List<Incident> incidents = new ArrayList<Incident>();
        ResultSet resultSet = null;
        if (endpoingId != null && !endpoingId.isEmpty()) {
            try {

                PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(
                        HSQL_STATEMENT_FIND_INCIDENTS_MEMBER_IS_PART_OF);
                preparedStatement.setString(1, endpoingId);
                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    incidents.add(createIncidentFromSet(resultSet));
                }
                preparedStatement.close();
                resultSet.close();
            } catch (Exception er) {
                closeSet(resultSet);
                throw new DaoException("Could not find incidents for endpoint: " + endpoingId, er);
            }
        } else {
            throw new DaoException("Can't get incidents for endpoint: " + endpoingId);
        }

        return incidents;
    }

    /**
     * Returns every incident; each row costs one extra conduit query, because
     * createIncidentFromSet loads conduits per incident.
     */
    public List<Incident> getAllIncidents() throws DaoException {
        List<Incident> incidentsList = new ArrayList<Incident>();
        ResultSet resultSet = null;
        try {
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM incidents");
            PreparedStatement preparedStatement =
                    mHSQLSchema.getPreparedStatement(queryBuilder.toString());
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                incidentsList.add(createIncidentFromSet(resultSet));
            }
            resultSet.close();
            preparedStatement.close();
        } catch (Exception er) {
            closeSet(resultSet);
            throw new DaoException("Error getting a list of Incidents.", er);
        }
        return incidentsList;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                      Protected Methods                                //
    ///////////////////////////////////////////////////////////////////////////

    protected void updateConduits(Incident incident) throws DaoException {
        // Replaces the stored conduits with the incident's list; the list is used directly, so it
        // must not be null.
        List<Conduit> conduits = incident.getConduits();
        try {
            // Because all rows for the incident are removed first, the existence check below only
            // finds conduits inserted earlier in this same loop. As a result, a second conduit
            // with the same name is skipped and the first one is kept.
            deleteConduits(incident.getIncidentNetId());
            for (Conduit conduit : conduits) {
                if (!recordConduitExists(conduit, incident.getIncidentNetId())) {
                    PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(
                            HSQL_STATEMENT_INSERT_CONDUIT);
                    preparedStatement.setString(1, incident.getIncidentNetId());
                    preparedStatement.setString(2, conduit.getType());
                    preparedStatement.setString(3, conduit.getFlow());
                    preparedStatement.setString(4, conduit.getName());
                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                }
            }
        } catch (Exception er) {
            throw new DaoException("Failed to updateConduits for: " + incident.toString(), er);
        }
    }

    /**
     * Failures here become a DaoException that carries only the incident net id in its message.
     */
    protected void deleteConduits(String incidentNetId) throws DaoException {
        try {
            PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(HSQL_STATEMENT_DELETE_CONDUITS);
            preparedStatement.setString(1, incidentNetId);
            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (Exception er) {
            throw new DaoException("Problem removeing IncidentConduits for: " +
                    incidentNetId);
        }
    }

    /**
     * Builds one Conduit per result row, copying only flow, name and type; returns an empty list
     * when the incident has none.
     */
    protected List<Conduit> findConduits(String incidentNetId) throws DaoException {
        List<Conduit> conduits = new ArrayList<Conduit>();
        ResultSet resultSet = null;
        try {
            PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(HSQL_STATEMENT_FIND_CONDUITS);
            preparedStatement.setString(1, incidentNetId);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                Conduit conduit = new Conduit();
                conduit.setFlow(resultSet.getString("flow"));
                conduit.setName(resultSet.getString("name"));
                conduit.setType(resultSet.getString("type"));
                conduits.add(conduit);
            }
            resultSet.close();
            preparedStatement.close();
        } catch (Exception er) {
            closeSet(resultSet);
            throw new DaoException("Problem finding conduits for incident: " +
                    incidentNetId, er);
        }
        return conduits;
    }

    /**
     * Only rejects a null incident; field contents are left to the SQL layer.
     */
    protected void validateIncident(Incident incident) throws DaoException {
        if (incident == null) {
            throw new DaoException("Incident passed to database is null");
        }
    }

    /**
     * Maps the current row's columns to an Incident, then runs a separate query to attach its
     * conduits. This method is therefore not a pure row mapper, and it needs the schema to be
     * usable while the outer result set is still open.
     */
    protected Incident createIncidentFromSet(ResultSet resultSet) throws SQLException, DaoException {
        Incident incident = new Incident();
        incident.setAgency(resultSet.getString("agency"));
        incident.setEndpointName(resultSet.getString("endpoint_name"));
        incident.setIncidentNetId(resultSet.getString("incident_net_id"));
        incident.setIncidentNetName(resultSet.getString("incident_name"));
        incident.setType(resultSet.getString("incident_type"));
        incident.setCreator(resultSet.getString("creator"));
        incident.setLocation(resultSet.getString("location"));
        incident.setSecure(resultSet.getBoolean("secured"));
        incident.addConduits(findConduits(incident.getIncidentNetId()));
        return incident;
    }

    /**
     * Counts conduit rows with this incident net id and conduit name; the base-class recordExists
     * turns the counting query into the boolean.
     */
    protected boolean recordConduitExists(Conduit conduit, String incidentId) throws Exception {
        String statement = "SELECT count(*) as rowcount FROM incident_conduits WHERE incident_net_id = ? AND name = ?";
        PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(statement);
        preparedStatement.setString(1, incidentId);
        preparedStatement.setString(2, conduit.getName());
        return super.recordExists(preparedStatement);
    }
}
