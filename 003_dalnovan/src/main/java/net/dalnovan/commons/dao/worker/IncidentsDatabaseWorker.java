/*
 * Reads and writes incident rows and their conduit rows through prepared statements taken from one
 * shared HSQLSchema. Saving an incident first asks findIncident whether its net id is already
 * stored. It then runs either an UPDATE or an INSERT built by IncidentPreparedStatement, and
 * afterwards replaces the incident's conduit rows. Each incident lookup turns result rows into
 * Incident objects through createIncidentFromSet, which runs one more conduit query per row. As a
 * result, a list of n incidents costs n + 1 queries. SQL and other failures are wrapped in
 * DaoException.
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
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.xml.message.Conduit;

public class IncidentsDatabaseWorker extends BaseDatabaseWorker {

    private static final String HSQL_STATEMENT_FIND_INCIDENT =
            "SELECT * FROM incidents WHERE incident_net_id = ?";


    /**
     * The inner join yields one row per matching member row, so an incident appears once for each
     * membership row the endpoint has in it.
     */
    private static final String HSQL_STATEMENT_FIND_INCIDENTS_MEMBER_IS_PART_OF =
            "SELECT * FROM incidents INNER JOIN incident_members ON incident_members.incident_net_id=incidents.incident_net_id WHERE incident_members.endpointId = ?";

    /**
     * Both sides are upper-cased, so the stored status text matches the enum name regardless of
     * case.
     */
    private static final String HSQL_STATEMENT_INCIDENTS_MEMBER_WITH_STATE =
        "SELECT * FROM incidents INNER JOIN incident_members ON incident_members.incident_net_id=incidents.incident_net_id WHERE incident_members.endpointId = ? AND UPPER(incident_members.status) = UPPER(?)";


    /**
     * Also returns incidents that have no member rows at all, because the subquery only lists
     * incidents in which the endpoint is a member.
     */
    private static final String HSQL_STATEMENT_INCIDENTS_MEMBER_IS_NOT_PART_OF =
            "SELECT * FROM incidents WHERE incidents.incident_net_id NOT IN "+
            "( SELECT incident_net_id FROM incident_members WHERE incident_members.endpointId = ?)";

    private static final String HSQL_STATEMENT_INSERT_CONDUIT =
            "INSERT INTO incident_conduits (incident_net_id, type, flow, name ) VALUES (?,?,?,?)";

    /**
     * findConduits reads only the flow, name and type columns from these rows.
     */
    private static final String HSQL_STATEMENT_FIND_CONDUITS =
            "SELECT * FROM incident_conduits FULL JOIN incidents ON incident_conduits.incident_net_id=incidents.incident_net_id WHERE incident_net_id = ?";

    private static final String HSQL_STATEMENT_DELETE_CONDUITS =
            "DELETE FROM incident_conduits WHERE incident_net_id = ?";





    /**
     * Source of every prepared statement this worker runs; it is passed in by the caller and kept
     * for the worker's lifetime.
     */
    private HSQLSchema mHSQLSchema;


    public
    IncidentsDatabaseWorker(HSQLSchema hsqlSchema){
        mHSQLSchema = hsqlSchema;
    }


    /**
     * The incident row is deleted before its conduits. If deleting the conduits fails, the
     * incident row is already gone when the DaoException is thrown.
     */
    public void deleteIncident(Incident incident) throws DaoException {
        validateIncident(incident);
        try {
            // delete() calls IncidentPreparedStatement.validate, so an incident without a net id
            // fails here and the error is wrapped below.
            PreparedStatement statement = new IncidentPreparedStatement(incident).delete(mHSQLSchema);
            statement.executeUpdate();
            statement.close();
            deleteConduits(incident.getIncidentNetId());
        } catch (Exception er){
            throw new DaoException("Error deleting incident: "+incident.toString(), er);
        }
    }


    /**
     * Works as an upsert: findIncident decides between UPDATE and INSERT. That check itself runs
     * the incident query plus a conduit query.
     */
    public void updateIncident(Incident incident) throws DaoException {
        validateIncident(incident);

        try {
            // use update
            if(findIncident(incident.getIncidentNetId()) != null) {
                PreparedStatement statement = new IncidentPreparedStatement(incident).update(mHSQLSchema);
                statement.executeUpdate();
                statement.close();
            } else {
                // create binds all nine columns whether or not they are null, whereas update only
                // sets the fields the incident actually carries.
                PreparedStatement statement = new IncidentPreparedStatement(incident).create(mHSQLSchema);
                statement.executeUpdate();
                statement.close();
            }

            // The incident's stored conduits are replaced by the ones it carries now.
            updateConduits(incident);

        } catch (Exception er){
            throw new DaoException("Error updating incident: "+incident.toString(), er);
        }
    }

    /**
     * Returns null when no row has this net id; a null id is rejected before any query runs.
     */
    public Incident findIncident(String incidentId) throws DaoException {
        Incident incident = null;
        ResultSet rs = null;
        if(incidentId == null){
            throw new DaoException("IncidentId is null");
        }

        try {
            PreparedStatement statement = mHSQLSchema.getPreparedStatement(HSQL_STATEMENT_FIND_INCIDENT);
            statement.setString(1, incidentId);

            rs = statement.executeQuery();
            // If more than one row matched, the loop overwrites the result and the last row is
            // returned.
            while(rs.next()){
                incident = createIncidentFromSet(rs);
            }

            statement.close();

        } catch (Exception er){
            closeSet(rs);
            throw new DaoException("Error finding incident: "+ incidentId, er );
        }
        return incident;
    }

    /**
     * A null or empty endpoint id is rejected; an endpoint with no memberships yields an empty
     * list.
     */
    public List<Incident> findIncidentsByMember(String endpointId) throws DaoException {
        List<Incident> incidentList = new ArrayList<Incident>();
        ResultSet rs = null;

        if(endpointId == null || endpointId.isEmpty()){
             throw new DaoException("Can't get incidents for endpoint: " + endpointId);
        }

        try {
            PreparedStatement statement = mHSQLSchema.getPreparedStatement(HSQL_STATEMENT_FIND_INCIDENTS_MEMBER_IS_PART_OF);
            statement.setString(1, endpointId);
            rs = statement.executeQuery();
            while(rs.next()) {

                incidentList.add(createIncidentFromSet(rs));
            }
            statement.close();
            rs.close();
        } catch(Exception er){
            closeSet(rs);
            throw new DaoException("Could not find incidents for endpoint: "+ endpointId, er);
        }
        return incidentList;
    }

    public List<Incident> getAllIncidents() throws DaoException {
        List<Incident> incidentList = new ArrayList<Incident>();
        ResultSet rs = null;
        try {
            // Not filtered, so every stored incident is loaded, each with its own conduit query.
            String statement = "SELECT * FROM incidents";
            PreparedStatement prepStatement = mHSQLSchema.getPreparedStatement(statement);
            rs = prepStatement.executeQuery();
            while(rs.next()) {
                incidentList.add(createIncidentFromSet(rs));
            }
            rs.close();
            prepStatement.close();

        } catch(Exception er){
            closeSet(rs);
            throw new DaoException("Error getting a list of Incidents.", er);
        }

        return incidentList;
    }

    /**
     * Returns incidents in which this endpoint's member row has the given status. Both arguments
     * are required.
     */
    public List<Incident> getAllIncidents(String endpointId, IncidentMember.Status incidentStatus) throws DaoException {
        List<Incident> incidentList = new ArrayList<Incident>();
        ResultSet rs = null;
        if(endpointId == null || endpointId.isEmpty()){
            throw new DaoException("Can't get incidents for endpoint: " + endpointId);
        }

        if(incidentStatus == null) {
            throw new DaoException("Can't get incidents for for status: " + incidentStatus);
        }

        try {
            PreparedStatement statement = mHSQLSchema.getPreparedStatement(HSQL_STATEMENT_INCIDENTS_MEMBER_WITH_STATE);
            statement.setString(1, endpointId);
            // The enum constant's name() is sent; the SQL upper-cases it, so the column's letter
            // case does not matter.
            statement.setString(2, incidentStatus.name());
            rs = statement.executeQuery();
            while(rs.next()) {

                incidentList.add(createIncidentFromSet(rs));
            }
            statement.close();
            rs.close();
        } catch(Exception er){
            closeSet(rs);
            throw new DaoException("Could not find incidents for endpoint with status: "+ endpointId, er);
        }
        return incidentList;
    }

    /**
     * Complement of findIncidentsByMember for the same endpoint id.
     */
    public List<Incident> getAllIncidentsWithout(String endpointId) throws DaoException {
        List<Incident> incidentList = new ArrayList<Incident>();
        ResultSet rs = null;

        if(endpointId == null || endpointId.isEmpty()){
            throw new DaoException("Can't get incidents for endpoint: " + endpointId);
        }

        try {
            PreparedStatement statement = mHSQLSchema.getPreparedStatement(HSQL_STATEMENT_INCIDENTS_MEMBER_IS_NOT_PART_OF);
            statement.setString(1, endpointId);
            rs = statement.executeQuery();
            while(rs.next()) {

                incidentList.add(createIncidentFromSet(rs));
            }
            statement.close();
            rs.close();
        } catch(Exception er){
            closeSet(rs);
            throw new DaoException("Could not find incidents for endpoint with status: "+ endpointId, er);
        }
        return incidentList;
    }


    /**
     * The stored conduits are deleted first, then each conduit of the incident is inserted once per
     * name. If one insert fails, the conduits inserted before it stay.
     */
    protected void updateConduits(Incident incident) throws DaoException {
        List<Conduit> conduitList = incident.getConduits();
        try {
            deleteConduits(incident.getIncidentNetId());
            for(Conduit c: conduitList){
                // The old rows were deleted just above, so this check only skips a conduit whose
                // name already occurred earlier in this same list. For example, two conduits both
                // named "a" with different flows leave only the first one stored.
                if(!recordConduitExists(c, incident.getIncidentNetId())) {
                    PreparedStatement statement = mHSQLSchema.getPreparedStatement(HSQL_STATEMENT_INSERT_CONDUIT);
                    statement.setString(1, incident.getIncidentNetId());
                    statement.setString(2, c.getType());
                    statement.setString(3, c.getFlow());
                    statement.setString(4, c.getName());

                    statement.executeUpdate();
                    statement.close();
                }
            }
        } catch (Exception er){
            throw new DaoException("Failed to updateConduits for: "+ incident.toString(), er );
        }
    }

    /**
     * Removes every conduit row for the id; when no rows match, it simply does nothing.
     */
    protected void deleteConduits(String incidentNetId) throws DaoException {
        try {
            PreparedStatement statement = mHSQLSchema.getPreparedStatement(HSQL_STATEMENT_DELETE_CONDUITS);
            statement.setString(1, incidentNetId);
            statement.executeUpdate();
            statement.close();
        }catch(Exception er){
            throw new DaoException("Problem removeing IncidentConduits for: "+incidentNetId);
        }
    }

    /**
     * Creates a new Conduit for each row; an incident with no conduit rows gives an empty list.
     */
    protected List<Conduit> findConduits(String incidentNetId) throws DaoException {
        List<Conduit> results = new ArrayList<Conduit>();
        ResultSet rs = null;
        try {
            PreparedStatement statement = mHSQLSchema.getPreparedStatement(HSQL_STATEMENT_FIND_CONDUITS);
            statement.setString(1, incidentNetId);
            rs = statement.executeQuery();

            while(rs.next()){
                Conduit c = new Conduit();
                c.setFlow(rs.getString("flow"));
                c.setName(rs.getString("name"));
                c.setType(rs.getString("type"));
                results.add(c);
            }
            rs.close();
            statement.close();
        } catch (Exception er){
            closeSet(rs);
            throw new DaoException("Problem finding conduits for incident: "+incidentNetId, er);
        }
        return results;
    }



    /**
     * Only rejects null here; the net id itself is checked later by
     * IncidentPreparedStatement.validate.
     */
    protected void validateIncident(Incident incident) throws DaoException {
        if(incident == null){
            throw new DaoException("Incident passed to database is null");
        }
    }

    /**
     * Reads the row under the cursor without moving it. Callers advance the ResultSet, and this
     * method then issues a separate conduit query for that incident.
     */
    protected Incident createIncidentFromSet(ResultSet rs) throws SQLException, DaoException {
        Incident incident = new Incident();
        incident.setAgency(rs.getString("agency"));
        incident.setEndpointName(rs.getString("endpoint_name"));
        incident.setIncidentNetId(rs.getString("incident_net_id"));
        incident.setIncidentNetName(rs.getString("incident_name"));
        incident.setType(rs.getString("incident_type"));
        incident.setCreator(rs.getString("creator"));
        incident.setLocation(rs.getString("location"));
        // JDBC getBoolean returns false for SQL NULL, so an unset secured or automap column reads
        // as false.
        incident.setSecure(rs.getBoolean("secured"));
        incident.setAutoMap(rs.getBoolean("automap"));
        incident.addConduits(findConduits(incident.getIncidentNetId()));

        return incident;
    }

    /**
     * Counts rows with this incident id and conduit name; BaseDatabaseWorker.recordExists
     * interprets that count. Exceptions pass straight to the caller.
     */
    protected boolean recordConduitExists(Conduit conduit, String incidentId) throws Exception {
        String statement = "SELECT count(*) as rowcount FROM incident_conduits WHERE incident_net_id = ? AND name = ?";
        PreparedStatement prepStatement = mHSQLSchema.getPreparedStatement(statement);
        prepStatement.setString(1, incidentId);
        prepStatement.setString(2, conduit.getName());
        return super.recordExists(prepStatement);

    }

}
