/*
 * Stores, updates, deletes and reads rows of the incident_net_conduit table, each row keyed by the
 * pair of an incident net id and a conduit name. updateIncidentNetConduit is an upsert. It first
 * counts rows matching that key, then either builds an UPDATE whose SET list holds only the
 * non-null fields, or inserts all eight columns. For the UPDATE, createConduitMessageSchema builds
 * the SQL text, and createConduitMessagePreparedStatement must bind values in exactly the same
 * field order, then hand the next index to fillWhere for the key. The finders map each result row
 * back into an UpdateIncidentNetConduit through createIncidentNetConduitFromSet.
 */
package net.dalnovan.commons.dao.worker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.data.IncidentConduitType;
import net.dalnovan.commons.xml.message.RemoveIncidentNetConduit;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;

public class IncidentNetConduitWorker extends BaseDatabaseWorker {
    /**
     * Column list and eight placeholders for the insert branch; the setter calls in
     * updateIncidentNetConduit bind by these positions, so reordering columns here means
     * reordering those calls too.
     */
    private static final String INSERT_COLUMNS = " (incident_net_id, conduit, endpointId, rx_enabled, flow_state, name, flow, type )"
            + " VALUES (?,?,?,?,?,?,?,?)";
    /**
     * Row key shared by update, delete, single lookup and the existence count; it always takes two
     * parameters, incident net id first and name second.
     */
    private static final String WHERE_STATEMENT = " WHERE incident_net_id = ? AND name = ?";
    /**
     * SET fragments appended one by one by createConduitMessageSchema; each needs a matching bind
     * in createConduitMessagePreparedStatement.
     */
    private static final String SET_INCIDENT_ID = "incident_net_id = ?";
    private static final String SET_CONDUIT = "conduit = ?";
    private static final String SET_ENDPOINT_ID = "endpointId = ?";
    private static final String SET_RX_ENABLED = "rx_enabled = ?";
    private static final String SET_FLOW_STATE = "flow_state = ?";
    private static final String SET_NAME = "name = ?";
    private static final String SET_FLOW = "flow = ?";
    private static final String SET_TYPE = "type = ?";
    /**
     * Always the first SET entry, so the timestamp is always parameter 1 of an update.
     */
    private static final String SET_TIMESTAMP = "auto_timestamp = ?";
    /**
     * Source of every prepared statement used by this worker.
     */
    private HSQLSchema mHSQLSchema;

    public IncidentNetConduitWorker(HSQLSchema hsqlSchema) {
        mHSQLSchema = hsqlSchema;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                      Public Interface                                 //
    ///////////////////////////////////////////////////////////////////////////

    public void updateIncidentNetConduit(UpdateIncidentNetConduit netConduit) throws DaoException {
        // Rejects the call before any SQL runs if the message, its incident net id or its name is
        // null, because both key parts are needed for the lookup and the WHERE clause.
        validateConduit(netConduit);
        try {
            // Upsert decision: a positive count for the (incident net id, name) key updates in
            // place; otherwise a new row is inserted.
            if (recordConduitExists(netConduit)) {
                // Produces "UPDATE incident_net_conduit SET auto_timestamp = ?, ... WHERE
                // incident_net_id = ? AND name = ?", where the middle entries depend on which
                // fields are non-null.
                StringBuilder queryBuilder = new StringBuilder("UPDATE incident_net_conduit")
                        .append(createConduitMessageSchema(netConduit))
                        .append(WHERE_STATEMENT);
                // Binds parameters in the same field order the SET text was built in, followed by
                // the two key values.
                PreparedStatement updateStatement = createConduitMessagePreparedStatement(
                        queryBuilder.toString(), netConduit);
                updateStatement.executeUpdate();
                updateStatement.close();
            } else {
                // The insert path writes every column, including fields that are null on the
                // message, unlike the update path, which leaves null fields untouched.
                StringBuilder queryBuilder = new StringBuilder("INSERT INTO incident_net_conduit")
                        .append(INSERT_COLUMNS);
                PreparedStatement insertStatement = mHSQLSchema.getPreparedStatement(queryBuilder.toString());
                // Positions 1 to 8 follow the column order in INSERT_COLUMNS.
                insertStatement.setString(1, netConduit.getIncidentNetId());
                insertStatement.setString(2, netConduit.getConduit());
                insertStatement.setString(3, netConduit.getEndpointId());
                insertStatement.setBoolean(4, netConduit.isRxEnabled());
                insertStatement.setString(5, netConduit.getFlowState());
                insertStatement.setString(6, netConduit.getName());
                insertStatement.setString(7, netConduit.getFlow());
                insertStatement.setString(8, netConduit.getType());
                insertStatement.executeUpdate();
                insertStatement.close();
            }
        } catch (Exception er) {
            // Any failure, whether from the existence check, SQL building or execution, is wrapped
            // with the message's text so the caller sees a single exception type.
            throw new DaoException("Could not updateIncidentNetConduit: "
                    + netConduit.toString(), er);
        }
    }

    public void deleteIncidentNetConduit(RemoveIncidentNetConduit netConduit) throws DaoException {
        // Both key parts must be present, since the delete matches on incident net id and name
        // together.
        validateConduit(netConduit);
        try {
            // Removes at most the rows matching the two-part key; if nothing matches, the call
            // completes without error.
            StringBuilder queryBuilder = new StringBuilder("DELETE FROM incident_net_conduit")
                    .append(WHERE_STATEMENT);
            PreparedStatement statement = mHSQLSchema.getPreparedStatement(queryBuilder.toString());
            statement.setString(1, netConduit.getIncidentNetId());
            statement.setString(2, netConduit.getName());
            statement.executeUpdate();
            statement.close();
        } catch (Exception er) {
            throw new DaoException("Unable to delete RemoveIncidentNetConduit: "
                    + netConduit.toString(), er);
        }
    }

    /**
     * Returns every conduit row in the table, or an empty list when the table has no rows.
     */
    public List<UpdateIncidentNetConduit> findAllConduits() throws DaoException {
        List<UpdateIncidentNetConduit> conduits = new ArrayList<UpdateIncidentNetConduit>();
        ResultSet resultSet = null;
        try {
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM incident_net_conduit");
            PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(queryBuilder.toString());
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                conduits.add(createIncidentNetConduitFromSet(resultSet));
            }
            preparedStatement.close();
            resultSet.close();
        } catch (Exception er) {
            // On failure the result set is closed through the base-class helper before wrapping,
            // and partial results are discarded.
            closeSet(resultSet);
            throw new DaoException("Unable to find all conduits", er);
        }
        return conduits;
    }

    /**
     * Lists conduits for one incident net id, optionally narrowed by conduit type; a null type
     * returns all types for that id.
     */
    public List<UpdateIncidentNetConduit> findConduits(String incidentNetId, IncidentConduitType conduitType) throws DaoException {
        List<UpdateIncidentNetConduit> conduits = new ArrayList<UpdateIncidentNetConduit>();
        ResultSet resultSet = null;
        try {
            // The type clause is added only when a type is given, so the parameter count is one or
            // two to match.
            String typeStatement = "";
            if (conduitType != null) {
                typeStatement = " AND type = ?";
            }
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM incident_net_conduit")
                    .append(" WHERE incident_net_id = ?")
                    .append(typeStatement);
            PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(queryBuilder.toString());
            preparedStatement.setString(1, incidentNetId);
            if (conduitType != null) {
                // The enum is stored in lowercase form, so the comparison uses the lowercased
                // toString; for example, a constant whose toString is "AUDIO" is matched as
                // "audio".
                preparedStatement.setString(2, conduitType.toString().toLowerCase());
            }
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                conduits.add(createIncidentNetConduitFromSet(resultSet));
            }
            preparedStatement.close();
            resultSet.close();
        } catch (Exception er) {
            closeSet(resultSet);
            throw new DaoException("Unable to find all conduits", er);
        }
        return conduits;
    }

    /**
     * Looks up the single conduit for the (incident net id, name) key, returning null when no row
     * matches.
     */
    public UpdateIncidentNetConduit findConduit(String incidentNetId, String name) throws DaoException {
        UpdateIncidentNetConduit conduit = null;
        ResultSet resultSet = null;
        try {
            StringBuilder queryBuilder = new StringBuilder("SELECT * FROM incident_net_conduit")
                    .append(WHERE_STATEMENT);
            PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(queryBuilder.toString());
            preparedStatement.setString(1, incidentNetId);
            preparedStatement.setString(2, name);
            resultSet = preparedStatement.executeQuery();
            // If more than one row matched, the loop keeps the last one read.
            while (resultSet.next()) {
                conduit = createIncidentNetConduitFromSet(resultSet);
            }
            preparedStatement.close();
            resultSet.close();
        } catch (Exception er) {
            closeSet(resultSet);
            throw new DaoException("Unable to find all conduits", er);
        }
        return conduit;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                      Protected Methods                                //
    ///////////////////////////////////////////////////////////////////////////

    protected void validateConduit(UpdateIncidentNetConduit netConduit) throws DaoException {
        // Only the key fields are checked; all other fields may be null, and on update a null
        // field is simply not changed.
        if (netConduit == null ||
                netConduit.getIncidentNetId() == null ||
                netConduit.getName() == null) {
            throw new DaoException("UpdateIncidentNetConduit is not valid, reason: "
                    + null);
        }
    }

    /**
     * Same key check as the update overload, applied to removal messages.
     */
    protected void validateConduit(RemoveIncidentNetConduit netConduit) throws DaoException {
        if (netConduit == null ||
                netConduit.getIncidentNetId() == null ||
                netConduit.getName() == null) {
            throw new DaoException("RemoveIncidentNetConduit is not valid, reason: "
                    + null);
        }
    }

    /**
     * Rebuilds a message object from the current row; it reads by column name, so column order in
     * the table does not matter.
     */
    protected UpdateIncidentNetConduit createIncidentNetConduitFromSet(ResultSet resultSet) throws SQLException {
        UpdateIncidentNetConduit conduit = new UpdateIncidentNetConduit();
        conduit.setConduit(resultSet.getString("conduit"));
        conduit.setEndpointId(resultSet.getString("endpointId"));
        conduit.setFlow(resultSet.getString("flow"));
        conduit.setFlowState(resultSet.getString("flow_state"));
        conduit.setIncidentNetId(resultSet.getString("incident_net_id"));
        conduit.setName(resultSet.getString("name"));
        // The boolean column is read with getBoolean here, so a SQL NULL comes back as false.
        conduit.setRxEnable(resultSet.getBoolean("rx_enabled"));
        conduit.setType(resultSet.getString("type"));
        return conduit;
    }

    /**
     * Counts rows with the same key as the message; the count is aliased rowcount, and the
     * base-class recordExists turns the query into the boolean.
     */
    protected boolean recordConduitExists(UpdateIncidentNetConduit conduit) throws Exception {
        StringBuilder queryBuilder = new StringBuilder("SELECT count(*) as rowcount FROM incident_net_conduit")
                .append(WHERE_STATEMENT);
        PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(queryBuilder.toString());
        preparedStatement.setString(1, conduit.getIncidentNetId());
        preparedStatement.setString(2, conduit.getName());
        return super.recordExists(preparedStatement);
    }

    /**
     * Binds values for the SQL text from createConduitMessageSchema; count tracks the next free
     * parameter index. Example: only id "n1", flow "f" and name "c1" are set, so timestamp is 1,
     * id is 2, flow is 3, name is 4, and fillWhere gets 5 for the id and 6 for the name.
     */
    protected PreparedStatement createConduitMessagePreparedStatement(String startSql,
                                                                      UpdateIncidentNetConduit conduit) throws SQLException, DaoException {
        PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(startSql);
        int count = 1;
        // The current time fills the auto_timestamp slot, which is always the first SET entry, so
        // every update refreshes it.
        preparedStatement.setTimestamp(count, new Timestamp(System.currentTimeMillis()));
        count++;

        // Each check below must test the same getter and follow the same order as in
        // createConduitMessageSchema, or values land in the wrong columns.
        if (conduit.getIncidentNetId() != null) {
            preparedStatement.setString(count, conduit.getIncidentNetId());
            count++;
        }
        if (conduit.getConduit() != null) {
            preparedStatement.setString(count, conduit.getConduit());
            count++;
        }
        if (conduit.getEndpointId() != null) {
            preparedStatement.setString(count, conduit.getEndpointId());
            count++;
        }
        if (conduit.getFlow() != null) {
            preparedStatement.setString(count, conduit.getFlow());
            count++;
        }
        if (conduit.getFlowState() != null) {
            preparedStatement.setString(count, conduit.getFlowState());
            count++;
        }
        if (conduit.getRxEnable() != null) {
            preparedStatement.setString(count, conduit.getRxEnable());
            count++;
        }
        if (conduit.getName() != null) {
            preparedStatement.setString(count, conduit.getName());
            count++;
        }
        if (conduit.getType() != null) {
            preparedStatement.setString(count, conduit.getType());
            count++;
        }
        // The WHERE parameters come after all SET parameters, so they start at whatever index the
        // SET binding reached.
        return fillWhere(count, preparedStatement, conduit);
    }

    /**
     * Builds only the SET clause text; it always starts with the timestamp, so every later entry
     * is prefixed with a comma.
     */
    protected String createConduitMessageSchema(UpdateIncidentNetConduit conduit) {
        StringBuilder schemaBuilder = new StringBuilder(" SET ");
        schemaBuilder.append(SET_TIMESTAMP);
        // Because validation requires the id and name, these two are always present in the SET
        // list, rewritten with the same values the WHERE clause matches on.
        if (conduit.getIncidentNetId() != null) {
            schemaBuilder.append(", ")
                    .append(SET_INCIDENT_ID);
        }
        if (conduit.getConduit() != null) {
            schemaBuilder.append(", ")
                    .append(SET_CONDUIT);
        }
        if (conduit.getEndpointId() != null) {
            schemaBuilder.append(", ")
                    .append(SET_ENDPOINT_ID);
        }
        if (conduit.getFlow() != null) {
            schemaBuilder.append(", ")
                    .append(SET_FLOW);
        }
        if (conduit.getFlowState() != null) {
            schemaBuilder.append(", ")
                    .append(SET_FLOW_STATE);
        }
        if (conduit.getRxEnable() != null) {
            schemaBuilder.append(", ")
                    .append(SET_RX_ENABLED);
        }
        if (conduit.getName() != null) {
            schemaBuilder.append(", ")
                    .append(SET_NAME);
        }
        if (conduit.getType() != null) {
            schemaBuilder.append(", ")
                    .append(SET_TYPE);
        }
        return schemaBuilder.toString();
    }

    /**
     * Fills the two WHERE placeholders starting at count: the incident net id at count and the
     * name at count plus one.
     */
    protected PreparedStatement fillWhere(int count, PreparedStatement statement, UpdateIncidentNetConduit conduit)
            throws DaoException {
        try {
            statement.setString(count, conduit.getIncidentNetId());
            count++;
            statement.setString(count, conduit.getName());
        } catch (SQLException er) {
            // Turns a binding failure into a DaoException so callers see one exception type.
            throw new DaoException("Trouble filling where statement for UpdateIncidentNetConduit", er);
        }
        return statement;

    }
}
