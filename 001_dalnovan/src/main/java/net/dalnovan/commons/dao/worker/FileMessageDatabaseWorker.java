package net.dalnovan.commons.dao.worker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.xml.message.BaseFile;

/**
 * Reads and writes rows of the file_messages table for IncidentFile objects, through prepared
 * statements taken from the shared HSQLSchema.
 */
public class FileMessageDatabaseWorker extends BaseDatabaseWorker {

    /**
     * The insert binds all 13 columns by position, so this column order must match the setString
     * indexes in updateFile.
     */
    private static final String INSERT_COLUMNS = " (id, incident_net_id, title, size, time_stamp, location, download_state, status, state, file_progress, description, endpointId, destination ) " +
                                                 "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String WHERE_STATEMENT = " WHERE id = ?";

    private static final String SET_IDENTIFIER = "id = ?";
    private static final String SET_INCIDENT_ID = "incident_net_id = ?";
    private static final String SET_TITLE = "title = ?";
    private static final String SET_SIZE = "size = ?";
    private static final String SET_TIMESTAMP = "time_stamp = ?";

    private static final String SET_LOCATION = "location = ?";
    private static final String SET_DL_STATE = "download_state = ?";
    private static final String SET_STATUS = "status = ?";
    private static final String SET_STATE = "state = ?";
    private static final String SET_PROGRESS = "file_progress = ?";

    private static final String SET_DESCRIPTION = "description = ?";
    private static final String SET_ENDPOINT_ID = "endpointId = ?";
    private static final String SET_DESTINATION = "destination = ?";

    /**
     * Always the first SET clause of an update, so its placeholder is always index 1.
     */
    private static final String SET_AUTO_TIMESTAMP = "auto_timestamp = ?";

    private HSQLSchema mHSQLSchema;

    public FileMessageDatabaseWorker(HSQLSchema hSQLSchema) {
        mHSQLSchema = hSQLSchema;
    }

    /**
     * Upserts by identifier. An existing row is partially updated, and a new row gets every
     * column.
     */
    public void updateFile(IncidentFile incidentCIncidentFileonduit) throws DaoException {
        validateConduit(incidentCIncidentFileonduit);

        try {
            // The existence check and the write are separate statements, so the choice of UPDATE
            // or INSERT holds only if no other writer touches the same id in between.
            if (recordFileExists(incidentCIncidentFileonduit.getIdentifier())) {
                // The SET list and its bindings are built by two methods that must test the same
                // fields in the same order. Otherwise the placeholders and the values drift apart.
                PreparedStatement ps = createFileMessagePreparedStatement("UPDATE file_messages" + createFileMessageSchema(incidentCIncidentFileonduit) + WHERE_STATEMENT, incidentCIncidentFileonduit);

                ps.executeUpdate();
                ps.close();
            }
            else {
                String stmt = "INSERT INTO file_messages" + INSERT_COLUMNS;

                PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
                ps.setString(1, incidentCIncidentFileonduit.getIdentifier());
                ps.setString(2, incidentCIncidentFileonduit.getIncidentId());
                ps.setString(3, incidentCIncidentFileonduit.getTitle());
                ps.setString(4, incidentCIncidentFileonduit.getSize());
                ps.setString(5, incidentCIncidentFileonduit.getTimestamp());
                ps.setString(6, incidentCIncidentFileonduit.getLocation());
                // Download state and state are dereferenced here, so a null in either throws. The
                // catch below reports that as a DaoException.
                ps.setString(7, incidentCIncidentFileonduit.getDownloadState().toString());
                ps.setString(8, incidentCIncidentFileonduit.getStatus());
                ps.setString(9, incidentCIncidentFileonduit.getState().toString());
                ps.setString(10, incidentCIncidentFileonduit.getProgress());
                ps.setString(11, incidentCIncidentFileonduit.getDescription());
                ps.setString(12, incidentCIncidentFileonduit.getSourceEndpointId());
                ps.setString(13, incidentCIncidentFileonduit.getDestination());

                ps.executeUpdate();
                ps.close();
            }
        }
        catch (Exception e) {
            throw new DaoException("Could not updateIncidentFile: " + incidentCIncidentFileonduit.toString(), e);
        }
    }

    public void deleteFile(IncidentFile incidentCIncidentFileonduit) throws DaoException {
        validateConduit(incidentCIncidentFileonduit);

        try {

            String stmt = "DELETE FROM file_messages" + WHERE_STATEMENT;

            PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
            ps.setString(1, incidentCIncidentFileonduit.getIdentifier());

            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e) {
            throw new DaoException("Could not delete: " + incidentCIncidentFileonduit.getIdentifier(), e);
        }
    }

    /**
     * Returns an empty list, never null, when the incident has no files.
     */
    public List<IncidentFile> getFiles(String incidentId) throws DaoException {
        List<IncidentFile> conduits = new ArrayList<>();

        ResultSet rs = null;

        try {
            String stmt = "SELECT * FROM file_messages WHERE incident_net_id = ?";

            PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
            ps.setString(1, incidentId);

            rs = ps.executeQuery();

            while (rs.next()) {
                conduits.add(createFileFromSet(rs));
            }

            rs.close();
            ps.close();
        }
        catch (Exception e) {
            closeSet(rs);

            throw new DaoException("Problem getting files for: " + incidentId, e);
        }

        return conduits;
    }

    /**
     * Returns null when no row matches. If several rows share the id, the last one read wins.
     */
    public IncidentFile getFile(String cudinitIdentifier) throws DaoException {
        IncidentFile incidentCIncidentFileonduit = null;

        ResultSet rs = null;

        try {
            String stmt = "SELECT * FROM file_messages WHERE id = ?";

            PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
            ps.setString(1, cudinitIdentifier);

            rs = ps.executeQuery();

            while (rs.next()) {

                incidentCIncidentFileonduit = createFileFromSet(rs);
            }

            rs.close();
            ps.close();
        }
        catch (Exception e) {
            closeSet(rs);

            throw new DaoException("Unable to get file: " + cudinitIdentifier, e);
        }

        return incidentCIncidentFileonduit;
    }

    public List<IncidentFile> getAllFiles() throws DaoException {
        List<IncidentFile> conduits = new ArrayList<>();

        ResultSet rs = null;

        try {
            String stmt = "SELECT * FROM file_messages";

            PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
            rs = ps.executeQuery();

            while (rs.next()) {
                conduits.add(createFileFromSet(rs));
            }

            rs.close();
            ps.close();
        }
        catch (Exception e) {
            closeSet(rs);

            throw new DaoException("Problem getting all incident files", e);
        }

        return conduits;
    }

    public void deleteAllFiles(String incidentId) throws DaoException {

        try {

            String stmt = "DELETE FROM file_messages WHERE incident_net_id = ?";

            PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
            ps.setString(1, incidentId);
            ps.executeUpdate();
            ps.close();
        }
        catch (Exception e) {
            throw new DaoException("Unable to delete all files for: " + incidentId, e);
        }
    }

    protected void validateConduit(IncidentFile incidentCIncidentFileonduit) throws DaoException {
        if (incidentCIncidentFileonduit == null) {
            throw new DaoException("IncidentFile is not valid, reason: null");
        }
    }

    /**
     * Each row triggers a separate endpoint lookup to attach the source endpoint, so one query per
     * row is added on top of the select.
     */
    protected IncidentFile createFileFromSet(ResultSet rs) throws Exception {

        IncidentFile f = new IncidentFile();

        f.setDescription(rs.getString("description"));
        f.setDestination(rs.getString("destination"));
        f.setDownloadState(rs.getString("download_state"));
        f.setIdentifier(rs.getString("id"));
        f.setLocation(rs.getString("location"));
        f.setProgress(rs.getString("file_progress"));
        f.setSize(rs.getString("size"));
        f.setSourceEndpointId(rs.getString("endpointId"));
        f.setStatus(rs.getString("status"));
        f.setTimestamp(rs.getString("time_stamp"));
        f.setTitle(rs.getString("title"));
        f.setIncidentId(rs.getString("incident_net_id"));
        // This second call passes the parsed state rather than a string, so it sets a separate
        // value from the status set above.
        f.setStatus(IncidentFile.State.getState(rs.getString("state")));

        f.setSourceEndpoint(new EndpointDatabaseWorkerImpl(mHSQLSchema).findEndpoint(f.getSourceEndpointId()));

        return f;
    }

    protected boolean recordFileExists(String fileIdentifier) throws Exception {
        String statement = "SELECT count(*) as rowcount FROM file_messages WHERE id = ?";

        PreparedStatement ps = mHSQLSchema.getPreparedStatement(statement);
        ps.setString(1, fileIdentifier);

        return super.recordExists(ps);
    }

    /**
     * Binds values in the order createFileMessageSchema emits clauses, then the WHERE id last.
     * Example: with only identifier and title non-null, the SQL is "SET auto_timestamp = ?, id =
     * ?, title = ? WHERE id = ?". The bindings are 1 = now, 2 = id, 3 = title, and fillWhere gets
     * 4 = id.
     */
    protected PreparedStatement createFileMessagePreparedStatement(String stmt, IncidentFile incidentCIncidentFileonduit) throws SQLException, DaoException {
        PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);

        int i = 1;
        ps.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));

        // Null fields get no placeholder, so an update leaves those columns as they are.
        if (incidentCIncidentFileonduit.getIdentifier() != null) {
            ps.setString(i++, incidentCIncidentFileonduit.getIdentifier());
        }

        if (incidentCIncidentFileonduit.getIncidentId() != null) {
            ps.setString(i++, incidentCIncidentFileonduit.getIncidentId());
        }

        if (incidentCIncidentFileonduit.getTitle() != null) {
            ps.setString(i++, incidentCIncidentFileonduit.getTitle());
        }

        if (incidentCIncidentFileonduit.getSize() != null) {
            ps.setString(i++, incidentCIncidentFileonduit.getSize());
        }

        if (incidentCIncidentFileonduit.getTimestamp() != null) {
            ps.setString(i++, incidentCIncidentFileonduit.getTimestamp());
        }

        if (incidentCIncidentFileonduit.getLocation() != null) {
            ps.setString(i++, incidentCIncidentFileonduit.getLocation());
        }

        // UNKNOWN is treated like null and never overwrites the stored download state. The same
        // test appears in createFileMessageSchema.
        if (incidentCIncidentFileonduit.getDownloadState() != null && !incidentCIncidentFileonduit.getDownloadState().equals(BaseFile.DownloadState.UNKNOWN)) {
            ps.setString(i++, incidentCIncidentFileonduit.getDownloadState().toString());
        }

        if (incidentCIncidentFileonduit.getStatus() != null) {
            ps.setString(i++, incidentCIncidentFileonduit.getStatus());
        }

        // UNKNOWN state is skipped here and in createFileMessageSchema alike.
        if (incidentCIncidentFileonduit.getState() != null && !IncidentFile.State.UNKNOWN.equals(incidentCIncidentFileonduit.getState())) {
            ps.setString(i++, incidentCIncidentFileonduit.getState().toString());
        }

        if (incidentCIncidentFileonduit.getProgress() != null) {
            ps.setString(i++, incidentCIncidentFileonduit.getProgress());
        }

        if (incidentCIncidentFileonduit.getDescription() != null) {
            ps.setString(i++, incidentCIncidentFileonduit.getDescription());
        }

        if (incidentCIncidentFileonduit.getSourceEndpointId() != null) {
            ps.setString(i++, incidentCIncidentFileonduit.getSourceEndpointId());
        }

        if (incidentCIncidentFileonduit.getDestination() != null) {
            ps.setString(i++, incidentCIncidentFileonduit.getDestination());
        }

        return fillWhere(i, ps, incidentCIncidentFileonduit);
    }

    /**
     * Builds the SET clause for a partial update. Each condition and its position must mirror
     * createFileMessagePreparedStatement.
     */
    protected String createFileMessageSchema(IncidentFile incidentCIncidentFileonduit) {
        StringBuilder sb = new StringBuilder(" SET ");

        sb.append(SET_AUTO_TIMESTAMP);

        if (incidentCIncidentFileonduit.getIdentifier() != null) {
            sb.append(", ").append(SET_IDENTIFIER);
        }

        if (incidentCIncidentFileonduit.getIncidentId() != null) {
            sb.append(", ").append(SET_INCIDENT_ID);
        }

        if (incidentCIncidentFileonduit.getTitle() != null) {
            sb.append(", ").append(SET_TITLE);
        }

        if (incidentCIncidentFileonduit.getSize() != null) {
            sb.append(", ").append(SET_SIZE);
        }

        if (incidentCIncidentFileonduit.getTimestamp() != null) {
            sb.append(", ").append(SET_TIMESTAMP);
        }

        if (incidentCIncidentFileonduit.getLocation() != null) {
            sb.append(", ").append(SET_LOCATION);
        }

        if (incidentCIncidentFileonduit.getDownloadState() != null && !incidentCIncidentFileonduit.getDownloadState().equals(BaseFile.DownloadState.UNKNOWN)) {
            sb.append(", ").append(SET_DL_STATE);
        }

        if (incidentCIncidentFileonduit.getStatus() != null) {
            sb.append(", ").append(SET_STATUS);
        }

        if (incidentCIncidentFileonduit.getState() != null && !IncidentFile.State.UNKNOWN.equals(incidentCIncidentFileonduit.getState())) {
            sb.append(", ").append(SET_STATE);
        }

        if (incidentCIncidentFileonduit.getProgress() != null) {
            sb.append(", ").append(SET_PROGRESS);
        }

        if (incidentCIncidentFileonduit.getDescription() != null) {
            sb.append(", ").append(SET_DESCRIPTION);
        }

        if (incidentCIncidentFileonduit.getSourceEndpointId() != null) {
            sb.append(", ").append(SET_ENDPOINT_ID);
        }

        if (incidentCIncidentFileonduit.getDestination() != null) {
            sb.append(", ").append(SET_DESTINATION);
        }

        return sb.toString();
    }

    /**
     * x is the next free parameter index after the SET values, so the id for the WHERE clause is
     * bound last.
     */
    protected PreparedStatement fillWhere(int x, PreparedStatement ps, IncidentFile incidentCIncidentFileonduit) throws DaoException {
        int i = x;

        try {
            ps.setString(i, incidentCIncidentFileonduit.getIdentifier());
        }
        catch (SQLException e) {
            throw new DaoException("Trouble filling where statement for IncidentFileMessage", e);
        }

        return ps;
    }
}
