/*
 * Stores, deletes and reads chat-style text messages in the text_messages table, and every
 * statement is scoped to the one incident net id given at construction. Each method gets a
 * prepared statement from the schema, binds its parameters, runs it and wraps any failure in a
 * DaoException. Insert and read use the same column names (agency, endpoint_name, endpointId,
 * time_stamp, message), so a column change must be made in both. Reads come back oldest first.
 */
package net.dalnovan.commons.dao.worker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.data.TextMessage;

public class TextMessageDatabaseWorker extends BaseDatabaseWorker {

    /**
     * Bound into every insert, delete and select, so one worker instance only ever touches rows of
     * this one incident.
     */
    private String mIncidentNetId;
    private HSQLSchema mHsqlSchema;

    public TextMessageDatabaseWorker(HSQLSchema schema, String incidentNetId) {
        mIncidentNetId = incidentNetId;
        mHsqlSchema = schema;
    }

    public void insertMessage(TextMessage message) throws DaoException {

        try {
            String sql = "INSERT INTO text_messages (agency, endpoint_name, endpointId, incident_net_id, time_stamp, message ) VALUES (?,?,?,?,?,?)";

            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(sql);
            preparedStatement.setString(1, message.getSourceAgency());
            preparedStatement.setString(2, message.getSourceEndpointName());
            preparedStatement.setString(3, message.getSourceEndpointId());
            preparedStatement.setString(4, mIncidentNetId);
            // The message must carry a timestamp; a null one throws NullPointerException here,
            // which the catch turns into a DaoException. Converting through getTime() keeps
            // millisecond precision.
            preparedStatement.setTimestamp(5, new Timestamp(message.getTimestamp().getTime()));
            preparedStatement.setString(6, message.getMessage());

            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (Exception e) {
            throw new DaoException("Couldn't insert message " + message + " into DB", e);
        }
    }

    /**
     * Removes every row of this worker's incident; rows of other incidents stay, and finding zero
     * matching rows is not an error.
     */
    public void deleteMessages() throws DaoException {

        try {
            String sql = "DELETE FROM text_messages WHERE incident_net_id = ?";

            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(sql);
            preparedStatement.setString(1, mIncidentNetId);
            preparedStatement.executeUpdate();

            preparedStatement.close();
        } catch (Exception e) {
            throw new DaoException("Couldn't delete text messages for: " + mIncidentNetId, e);
        }
    }

    /**
     * Returns an empty list when the incident has no messages, never null; ascending time_stamp
     * gives oldest first.
     */
    public List<TextMessage> getMessages() throws DaoException {

        List<TextMessage> textMessages = new ArrayList<>();
        ResultSet set = null;
        try {
            String sql = "SELECT * FROM text_messages WHERE incident_net_id = ? ORDER BY time_stamp ASC";

            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(sql);
            preparedStatement.setString(1, mIncidentNetId);
            set = preparedStatement.executeQuery();

            while (set.next()) {
                TextMessage message = new TextMessage();
                message.setSourceAgency(set.getString("agency"));
                message.setSourceEndpointName(set.getString("endpoint_name"));
                // Not read from the row: the WHERE filter guarantees the row's incident_net_id
                // equals the worker's, so the field is copied instead.
                message.setIncidentNetId(mIncidentNetId);
                message.setMessage(set.getString("message"));
                message.setSourceEndpointId(set.getString("endpointId"));
                // A row whose time_stamp is null makes getTimestamp return null, and the resulting
                // exception surfaces as a DaoException for the whole read.
                message.setTimestamp(new Date(set.getTimestamp("time_stamp").getTime()));
                textMessages.add(message);
            }

            preparedStatement.close();
            set.close();
            return textMessages;
        } catch (Exception e) {
            // set is still null here when the failure came before executeQuery returned, for
            // example while preparing or binding.
            closeSet(set);
            throw new DaoException("Couldn't get text messages for: " + mIncidentNetId, e);
        }
    }
}
