/*
 * Stores, updates, reads and deletes file records in the file_messages table, one row per file
 * identifier, grouped by incident id. updateFile acts as an upsert: it checks whether the
 * identifier exists, then either inserts all thirteen columns or builds an UPDATE that sets only
 * the fields the file actually carries. The UPDATE is built in two passes that must stay in step:
 * createFileMessageSchema writes the SET clause and createFileMessagePreparedStatement binds
 * values in the same order, ending with fillWhere binding the WHERE id. Rows read back are turned
 * into IncidentFile objects, each with its source endpoint loaded through an endpoint worker on
 * the same schema.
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
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.xml.message.BaseFile;

public class FileMessageDatabaseWorker extends BaseDatabaseWorker {

    /**
     * Column order here fixes the bind indices 1 to 13 used in updateFile's insert branch, so
     * adding or moving a column means renumbering those setString calls; auto_timestamp is not
     * part of the insert.
     */
    private static final String INSERT_COLUMNS = " (id, incident_net_id, title, size, time_stamp, location, download_state, status, state, file_progress, description, endpointId, destination ) " +
                                                 "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Shared by the UPDATE and DELETE statements; its single placeholder is always the last
     * parameter.
     */
    private static final String WHERE_STATEMENT = " WHERE id = ?";

    /**
     * SET fragments are appended in a fixed order by createFileMessageSchema, and
     * createFileMessagePreparedStatement must bind values in exactly that same order.
     */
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
     * Always the first SET fragment and so always parameter 1 of an UPDATE, bound to the current
     * time.
     */
    private static final String SET_AUTO_TIMESTAMP = "auto_timestamp = ?";

    private HSQLSchema mHSQLSchema;

    public FileMessageDatabaseWorker(HSQLSchema hSQLSchema) {
        mHSQLSchema = hSQLSchema;
    }

    /**
     * Any failure here is wrapped in DaoException with the file's toString, including one raised
     * by a null download state or state, which the insert branch converts with toString.
     */
    public void updateFile(IncidentFile incidentFile) throws DaoException {
        validateFile(incidentFile);

        try {
            // An existing row gets a partial update, so null or UNKNOWN fields keep their stored
            // values; a new row is written in full.
            if (recordFileExists(incidentFile.getIdentifier())) {
                PreparedStatement ps = createFileMessagePreparedStatement("UPDATE file_messages" + createFileMessageSchema(incidentFile) + WHERE_STATEMENT, incidentFile);

                ps.executeUpdate();
                ps.close();
            }
            else {
                String stmt = "INSERT INTO file_messages" + INSERT_COLUMNS;

                PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
                ps.setString(1, incidentFile.getIdentifier());
                ps.setString(2, incidentFile.getIncidentId());
                ps.setString(3, incidentFile.getTitle());
                ps.setString(4, incidentFile.getSize());
                ps.setString(5, incidentFile.getTimestamp());
                ps.setString(6, incidentFile.getLocation());
                ps.setString(7, incidentFile.getDownloadState().toString());
                ps.setString(8, incidentFile.getStatus());
                ps.setString(9, incidentFile.getState().toString());
                ps.setString(10, incidentFile.getProgress());
                ps.setString(11, incidentFile.getDescription());
                ps.setString(12, incidentFile.getSourceEndpointId());
                ps.setString(13, incidentFile.getDestination());

                ps.executeUpdate();
                ps.close();
            }
        }
        catch (Exception e) {
            throw new DaoException("Could not updateIncidentFile: " + incidentFile.toString(), e);
        }
    }

    /**
     * Only SQLException is converted to DaoException here; a null file is rejected first by
     * validateFile.
     */
    public void deleteFile(IncidentFile incidentFile) throws DaoException {
        validateFile(incidentFile);

        try {

            String stmt = "DELETE FROM file_messages" + WHERE_STATEMENT;

            PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
            ps.setString(1, incidentFile.getIdentifier());

            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e) {
            throw new DaoException("Could not delete: " + incidentFile.getIdentifier(), e);
        }
    }

    /**
     * Returns an empty list when the incident has no files; on failure the result set is closed
     * before the DaoException is thrown.
     */
    public List<IncidentFile> getFiles(String incidentId) throws DaoException {
        List<IncidentFile> files = new ArrayList<>();

        ResultSet rs = null;

        try {
            String stmt = "SELECT * FROM file_messages WHERE incident_net_id = ?";

            PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
            ps.setString(1, incidentId);

            rs = ps.executeQuery();

            while (rs.next()) {
                files.add(createFileFromSet(rs));
            }

            rs.close();
            ps.close();
        }
        catch (Exception e) {
            closeSet(rs);

            throw new DaoException("Problem getting files for: " + incidentId, e);
        }

        return files;
    }

    /**
     * Returns null when no row matches; if several rows shared an id, the last one read would win.
     */
    public IncidentFile getFile(String fileIdentifier) throws DaoException {
        IncidentFile incidentFile = null;

        ResultSet rs = null;

        try {
            String stmt = "SELECT * FROM file_messages WHERE id = ?";

            PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
            ps.setString(1, fileIdentifier);

            rs = ps.executeQuery();

            while (rs.next()) {

                incidentFile = createFileFromSet(rs);
            }

            rs.close();
            ps.close();
        }
        catch (Exception e) {
            closeSet(rs);

            throw new DaoException("Unable to get file: " + fileIdentifier, e);
        }

        return incidentFile;
    }

    public List<IncidentFile> getAllFiles() throws DaoException {
        List<IncidentFile> files = new ArrayList<>();

        ResultSet rs = null;

        try {
            String stmt = "SELECT * FROM file_messages";

            PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
            rs = ps.executeQuery();

            while (rs.next()) {
                files.add(createFileFromSet(rs));
            }

            rs.close();
            ps.close();
        }
        catch (Exception e) {
            closeSet(rs);

            throw new DaoException("Problem getting all incident files", e);
        }

        return files;
    }

    /**
     * Removes every file row for the incident in one statement; incidentId is not validated, so
     * null simply binds as a null parameter.
     */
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

    protected void validateFile(IncidentFile incidentFile) throws DaoException {
        if (incidentFile == null) {
            throw new DaoException("IncidentFile is not valid, reason: null");
        }
    }

    /**
     * Maps one current row into a new IncidentFile and also looks up its source endpoint by
     * endpointId, so each row read costs one extra endpoint query.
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
        f.setStatus(IncidentFile.State.getState(rs.getString("state")));

        f.setSourceEndpoint(new EndpointDatabaseWorkerImpl(mHSQLSchema).findEndpoint(f.getSourceEndpointId()));

        return f;
    }

    /**
     * Counts rows with this id and leaves the decision to the inherited recordExists.
     */
    protected boolean recordFileExists(String fileIdentifier) throws Exception {
        String statement = "SELECT count(*) as rowcount FROM file_messages WHERE id = ?";

        PreparedStatement ps = mHSQLSchema.getPreparedStatement(statement);
        ps.setString(1, fileIdentifier);

        return super.recordExists(ps);
    }

    /**
     * Bind order must mirror createFileMessageSchema. For example, a file with only identifier and
     * title set, and both states UNKNOWN, gives "SET auto_timestamp = ?, id = ?, title = ? WHERE
     * id = ?": index 1 gets the time, 2 the id, 3 the title, and fillWhere receives i = 4 for the
     * WHERE id.
     */
    protected PreparedStatement createFileMessagePreparedStatement(String stmt, IncidentFile incidentFile) throws SQLException, DaoException {
        PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);

        // i always points at the next free placeholder; each included field advances it by one.
        int i = 1;
        ps.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));

        if (incidentFile.getIdentifier() != null) {
            ps.setString(i++, incidentFile.getIdentifier());
        }

        if (incidentFile.getIncidentId() != null) {
            ps.setString(i++, incidentFile.getIncidentId());
        }

        if (incidentFile.getTitle() != null) {
            ps.setString(i++, incidentFile.getTitle());
        }

        if (incidentFile.getSize() != null) {
            ps.setString(i++, incidentFile.getSize());
        }

        if (incidentFile.getTimestamp() != null) {
            ps.setString(i++, incidentFile.getTimestamp());
        }

        if (incidentFile.getLocation() != null) {
            ps.setString(i++, incidentFile.getLocation());
        }

        // UNKNOWN download state is skipped the same way it is skipped in the SET clause, so an
        // unknown value never overwrites a stored one.
        if (incidentFile.getDownloadState() != null && !incidentFile.getDownloadState().equals(BaseFile.DownloadState.UNKNOWN)) {
            ps.setString(i++, incidentFile.getDownloadState().toString());
        }

        if (incidentFile.getStatus() != null) {
            ps.setString(i++, incidentFile.getStatus());
        }

        // Same UNKNOWN rule as the schema builder; changing one condition without the other shifts
        // every later bind index.
        if (incidentFile.getState() != null && !IncidentFile.State.UNKNOWN.equals(incidentFile.getState())) {
            ps.setString(i++, incidentFile.getState().toString());
        }

        if (incidentFile.getProgress() != null) {
            ps.setString(i++, incidentFile.getProgress());
        }

        if (incidentFile.getDescription() != null) {
            ps.setString(i++, incidentFile.getDescription());
        }

        if (incidentFile.getSourceEndpointId() != null) {
            ps.setString(i++, incidentFile.getSourceEndpointId());
        }

        if (incidentFile.getDestination() != null) {
            ps.setString(i++, incidentFile.getDestination());
        }

        return fillWhere(i, ps, incidentFile);
    }

    /**
     * Builds only the SET clause; the caller prefixes "UPDATE file_messages" and appends the WHERE
     * clause. Starting with auto_timestamp means every later fragment can be prefixed with ", ".
     */
    protected String createFileMessageSchema(IncidentFile incidentFile) {
        StringBuilder sb = new StringBuilder(" SET ");

        sb.append(SET_AUTO_TIMESTAMP);

        if (incidentFile.getIdentifier() != null) {
            sb.append(", ").append(SET_IDENTIFIER);
        }

        if (incidentFile.getIncidentId() != null) {
            sb.append(", ").append(SET_INCIDENT_ID);
        }

        if (incidentFile.getTitle() != null) {
            sb.append(", ").append(SET_TITLE);
        }

        if (incidentFile.getSize() != null) {
            sb.append(", ").append(SET_SIZE);
        }

        if (incidentFile.getTimestamp() != null) {
            sb.append(", ").append(SET_TIMESTAMP);
        }

        if (incidentFile.getLocation() != null) {
            sb.append(", ").append(SET_LOCATION);
        }

        if (incidentFile.getDownloadState() != null && !incidentFile.getDownloadState().equals(BaseFile.DownloadState.UNKNOWN)) {
            sb.append(", ").append(SET_DL_STATE);
        }

        if (incidentFile.getStatus() != null) {
            sb.append(", ").append(SET_STATUS);
        }

        if (incidentFile.getState() != null && !IncidentFile.State.UNKNOWN.equals(incidentFile.getState())) {
            sb.append(", ").append(SET_STATE);
        }

        if (incidentFile.getProgress() != null) {
            sb.append(", ").append(SET_PROGRESS);
        }

        if (incidentFile.getDescription() != null) {
            sb.append(", ").append(SET_DESCRIPTION);
        }

        if (incidentFile.getSourceEndpointId() != null) {
            sb.append(", ").append(SET_ENDPOINT_ID);
        }

        if (incidentFile.getDestination() != null) {
            sb.append(", ").append(SET_DESTINATION);
        }

        return sb.toString();
    }

    /**
     * x must be one past the last SET placeholder, which is why the caller passes its running
     * counter rather than a fixed index.
     */
    protected PreparedStatement fillWhere(int x, PreparedStatement ps, IncidentFile incidentFile) throws DaoException {
        int i = x;

        try {
            ps.setString(i, incidentFile.getIdentifier());
        }
        catch (SQLException e) {
            throw new DaoException("Trouble filling where statement for IncidentFileMessage", e);
        }

        return ps;
    }
}
