/*
 * Builds, without running them, the insert, update and delete statements for one TalkgroupEndpoint
 * in the blocked_endpoint table, keyed on endpointId. Each public method validates the endpoint
 * first. An update is built in two passes, one writing the SET text and one binding values, which
 * must test the same fields in the same order so that placeholder positions line up; the WHERE id
 * always takes the last slot. Running and closing the returned statement is left to the caller.
 */
package net.dalnovan.commons.dao.worker.prep;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.http.message.TalkgroupEndpoint;

public class BlockedEndpointPreparedStatement implements PreparedStatementCreator {

	/**
	 * Bound by position in create: 1 endpointId, 2 name, 3 agency; reordering columns here means
	 * reordering those setString calls.
	 */
	private static final String INSERT_COLUMNS = " (endpointId, endpoint_name, agency ) VALUES (?,?,?)";
	private static final String WHERE = " WHERE endpointId = ?";
    private static final String SET_ENDPOINT_ID = "endpointId = ? ";
    private static final String SET_ENDPOINT_NAME = "endpoint_name = ? ";
    private static final String SET_AGENCY = "agency = ? ";
    /**
     * Always the first SET entry, so it always takes parameter 1 of an update.
     */
    private static final String SET_TIMESTAMP = "auto_timestamp = ? ";
	private TalkgroupEndpoint mEndpoint;

	public BlockedEndpointPreparedStatement(TalkgroupEndpoint endpoint) {
		this.mEndpoint = endpoint;
	}

	@Override
	public PreparedStatement create(HSQLSchema hsqlSchema) throws SQLException, DaoException {
		validate();
		final String sql = "INSERT INTO blocked_endpoint"
				+ INSERT_COLUMNS;

		PreparedStatement preparedStatement = hsqlSchema.getPreparedStatement(sql);
		preparedStatement.setString(1, mEndpoint.getEndpointId());
		preparedStatement.setString(2, mEndpoint.getName());
		preparedStatement.setString(3, mEndpoint.getAgency());

		return preparedStatement;
	}

	/**
	 * Example: id "e1", name null, agency "A" gives SET auto_timestamp = ?, endpointId = ?, agency
	 * = ? WHERE endpointId = ?, bound as 1 now, 2 "e1", 3 "A", 4 "e1".
	 */
	@Override
	public PreparedStatement update(HSQLSchema hsqlSchema) throws SQLException, DaoException {
		validate();
		return createUpdatePreparedStatement(hsqlSchema, "UPDATE blocked_endpoint"
				+ createUpdateEndpointSchema() + WHERE);

	}

	@Override
	public PreparedStatement delete(HSQLSchema hsqlSchema) throws SQLException, DaoException {
		validate();

		StringBuilder builder = new StringBuilder();
		builder.append("DELETE FROM ")
				.append("blocked_endpoint")
				.append(WHERE);

		PreparedStatement preparedStatement = hsqlSchema.getPreparedStatement(builder.toString());

		return fillWhere(1, preparedStatement);
	}

	/**
	 * Mirrors createUpdateEndpointSchema: timestamp, then id, name and agency, each only when
	 * non-null; count ends one past the last SET value, which is the WHERE slot.
	 */
	protected PreparedStatement createUpdatePreparedStatement(HSQLSchema hsqlSchema, String startSql) throws SQLException, DaoException {


		PreparedStatement preparedStatement = hsqlSchema.getPreparedStatement(startSql);
		int count = 1;

		preparedStatement.setTimestamp(count, new Timestamp(System.currentTimeMillis()));
		count++;

		// When reached through update, validate has already ensured the id is non-null, so the id
		// is always rewritten to its own value.
		if (mEndpoint.getEndpointId() != null) {
			preparedStatement.setString(count, mEndpoint.getEndpointId());
			count++;
		}

		if (mEndpoint.getName() != null) {
			preparedStatement.setString(count, mEndpoint.getName());
			count++;
		}

		if (mEndpoint.getAgency() != null) {
			preparedStatement.setString(count, mEndpoint.getAgency());
			count++;
		}

		return fillWhere(count, preparedStatement);

	}

	protected String createUpdateEndpointSchema() {
		StringBuilder stringBuilder = new StringBuilder(" SET ");
		stringBuilder.append(SET_TIMESTAMP);
		if (mEndpoint.getEndpointId() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_ENDPOINT_ID);
		}
		if (mEndpoint.getName() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_ENDPOINT_NAME);
		}
		if (mEndpoint.getAgency() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_AGENCY);
		}


		return stringBuilder.toString();
	}

	/**
	 * start is 1 for delete and the count after the SET values for update; any binding error comes
	 * back as a DaoException.
	 */
	protected PreparedStatement fillWhere(int start, PreparedStatement statement) throws DaoException {
		try {
			statement.setString(start, mEndpoint.getEndpointId());
			return statement;
		} catch (Exception e) {
			throw new DaoException("failed to fill where clause for endpoint: " + mEndpoint.toString());
		}
	}

	/**
	 * The id is required because it is the WHERE key of update and delete and the first insert
	 * value.
	 */
	protected void validate() throws DaoException {
		if (mEndpoint == null || mEndpoint.getEndpointId() == null) {
			throw new DaoException("Missing Primary key: 'endpointId' for type TalkgroupEndpoint");
		}
	}
}
