/*
 * Builds, without running them, the insert, update and delete statements for one Endpoint in the
 * endpoints table, keyed on endpointId. Insert writes every column, while update writes only
 * fields that are set: null fields, and a status or type of UNKNOWN, are left out, so a partial
 * Endpoint changes just the columns it carries. createUpdateEndpointSchema writes the SET text and
 * createUpdatePreparedStatement binds the values; they must apply the same conditions in the same
 * order or values land in the wrong columns. talkgroup_enabled is not a field of Endpoint but is
 * derived from whether capability contains "talkgroup".
 */
package net.dalnovan.commons.dao.worker.prep;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.data.Endpoint;

public final class EndpointPreparedStatement implements PreparedStatementCreator {

	/**
	 * Fifteen columns, bound by position in create; the order here is the order of the set calls 1
	 * to 15 there.
	 */
	public static final String INSERT_COLUMNS = " (endpointId, agency, endpoint_name, status, iconIndex, secured, controllable, type, capability, group_id, group_name, location, comm_name_list, talkgroup_enabled, do_not_disturb ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String WHERE = " WHERE endpointId = ?";
    private static final String SET_ENDPOINT_ID = "endpointId = ? ";
    private static final String SET_NAME = "endpoint_name = ? ";
    private static final String SET_AGENCY = "agency = ? ";
    private static final String SET_STATUS = "status = ? ";
    private static final String SET_ICON_INDEX = "iconIndex = ? ";
    private static final String SET_SECURED = "secured = ? ";
    private static final String SET_CONTROLLABLE = "controllable = ? ";
    private static final String SET_TYPE = "type = ? ";
    private static final String SET_CAPABILITY = "capability = ? ";
    private static final String SET_GROUP_ID = "group_id = ? ";
    private static final String SET_GROUP_NAME = "group_name = ? ";
    private static final String SET_LOCATION = "location = ? ";
    private static final String SET_COMM_NAME_LIST = "comm_name_list = ? ";
    private static final String SET_TALKGROUP_ENABLED = "talkgroup_enabled = ? ";
    private static final String SET_DO_NOT_DISTURB = "do_not_disturb = ? ";
    /**
     * Set only by update, always as parameter 1 with the current time; create does not list this
     * column.
     */
    private static final String SET_TIMESTAMP = "auto_timestamp = ? ";
	private Endpoint mEndpoint;

	public EndpointPreparedStatement(Endpoint endpoint) {
		this.mEndpoint = endpoint;
	}

	/**
	 * Order of binding: timestamp, id, agency, name, capability with its talkgroup flag, community
	 * name list, controllable, status, icon index, secured, type, group id, group name, location,
	 * do not disturb, then the WHERE id.
	 */
	protected PreparedStatement createUpdatePreparedStatement(HSQLSchema hsqlSchema, String startSql) throws SQLException, DaoException {

		PreparedStatement preparedStatement = hsqlSchema.getPreparedStatement(startSql);

		int count = 1;

		preparedStatement.setTimestamp(count, new Timestamp(System.currentTimeMillis()));
		count++;

		if (mEndpoint.getEndpointId() != null) {
			preparedStatement.setString(count, mEndpoint.getEndpointId());
			count++;
		}

		if (mEndpoint.getAgency() != null) {
			preparedStatement.setString(count, mEndpoint.getAgency());
			count++;
		}

		if (mEndpoint.getName() != null) {
			preparedStatement.setString(count, mEndpoint.getName());
			count++;
		}
		if (mEndpoint.getCapability() != null) {
			preparedStatement.setString(count, mEndpoint.getCapability());
			count++;
			// The flag is only ever set to true on update; a capability without "talkgroup" leaves
			// the column as it was. "audio,talkgroup" adds two parameters, "audio" adds one.
			if (mEndpoint.getCapability().contains("talkgroup")) {
				preparedStatement.setBoolean(count, true);
				count++;
			}
		}

		if (mEndpoint.getCommunityNameList() != null) {
			preparedStatement.setString(count, mEndpoint.getCommunityNameList());
			count++;
		}

		if (mEndpoint.getControllable() != null) {
			// The null test uses the boxed getter, while the bound value comes from
			// isControllable; secured below follows the same pattern.
			preparedStatement.setBoolean(count, mEndpoint.isControllable());
			count++;
		}

		// UNKNOWN is treated as absent, so the stored status is kept; type below works the same
		// way.
		if (mEndpoint.getStatus() != null && mEndpoint.getStatus() != Endpoint.Status.UNKNOWN) {
			preparedStatement.setString(count, mEndpoint.getStatus().toString());
			count++;
		}

		if (mEndpoint.getIconIndex() != null) {
			preparedStatement.setString(count, mEndpoint.getIconIndex());
			count++;
		}

		if (mEndpoint.getSecured() != null) {
			preparedStatement.setBoolean(count, mEndpoint.isSecured());
			count++;
		}

		if (mEndpoint.getType() != null && mEndpoint.getType() != Endpoint.Type.UNKNOWN) {
			preparedStatement.setString(count, mEndpoint.getType().toString());
			count++;
		}

		if (mEndpoint.getGroupId() != null) {
			preparedStatement.setString(count, mEndpoint.getGroupId());
			count++;
		}

		if (mEndpoint.getGroupName() != null) {
			preparedStatement.setString(count, mEndpoint.getGroupName());
			count++;
		}

		if (mEndpoint.getLocation() != null) {
			preparedStatement.setString(count, mEndpoint.getLocation());
			count++;
		}

		if (mEndpoint.getDoNotDisturb() != null) {
			preparedStatement.setString(count, mEndpoint.getDoNotDisturb());
			count++;
		}

		// count is now 1 plus the number of SET values bound, which is the position of the WHERE
		// placeholder.
		return fillWhere(count, preparedStatement);

	}

	protected String createUpdateEndpointSchema() {
		StringBuilder stringBuilder = new StringBuilder(" SET ");
		stringBuilder.append(SET_TIMESTAMP);
		if (mEndpoint.getEndpointId() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_ENDPOINT_ID);
		}
		if (mEndpoint.getAgency() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_AGENCY);
		}
		if (mEndpoint.getName() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_NAME);
		}
		if (mEndpoint.getCapability() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_CAPABILITY);
			if (mEndpoint.getCapability().contains("talkgroup")) {
				stringBuilder.append(", ");
				stringBuilder.append(SET_TALKGROUP_ENABLED);
			}
		}
		if (mEndpoint.getCommunityNameList() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_COMM_NAME_LIST);
		}
		if (mEndpoint.getControllable() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_CONTROLLABLE);
		}
		if (mEndpoint.getStatus() != null && mEndpoint.getStatus() != Endpoint.Status.UNKNOWN) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_STATUS);
		}
		if (mEndpoint.getIconIndex() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_ICON_INDEX);
		}
		if (mEndpoint.getSecured() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_SECURED);
		}
		if (mEndpoint.getType() != null && mEndpoint.getType() != Endpoint.Type.UNKNOWN) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_TYPE);
		}

		if (mEndpoint.getGroupId() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_GROUP_ID);
		}

		if (mEndpoint.getGroupName() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_GROUP_NAME);
		}

		if (mEndpoint.getLocation() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_LOCATION);
		}

		if (mEndpoint.getDoNotDisturb() != null) {
			stringBuilder.append(", ");
			stringBuilder.append(SET_DO_NOT_DISTURB);
		}

		return stringBuilder.toString();
	}

	/**
	 * start is 1 for delete and the count after the SET values for update.
	 */
	protected PreparedStatement fillWhere(int start, PreparedStatement statement) throws DaoException {
		try {
			statement.setString(start, mEndpoint.getEndpointId());
			return statement;
		} catch (Exception e) {
			throw new DaoException("failed to fill where clause for endpoint: " + mEndpoint.getEndpointId());
		}
	}

	/**
	 * Only the id is checked, because it is the WHERE key of update and delete and the first
	 * insert value.
	 */
	protected void validate() throws DaoException {
		if (mEndpoint.getEndpointId() == null) {
			throw new DaoException("Missing Primary key: 'endpointId' for type Endpoint");
		}
	}

	@Override
	public PreparedStatement create(HSQLSchema hsqlSchema) throws SQLException, DaoException {
		validate();
		final String sql = "INSERT INTO endpoints"
				+ INSERT_COLUMNS;
		PreparedStatement preparedStatement = hsqlSchema.getPreparedStatement(sql);

		preparedStatement.setString(1, mEndpoint.getEndpointId());
		preparedStatement.setString(2, mEndpoint.getAgency());
		preparedStatement.setString(3, mEndpoint.getName());
		preparedStatement.setString(4, mEndpoint.getStatus().toString());
		preparedStatement.setString(5, mEndpoint.getIconIndex());
		preparedStatement.setBoolean(6, mEndpoint.isSecured());
		preparedStatement.setBoolean(7, mEndpoint.isControllable());
		preparedStatement.setString(8, mEndpoint.getType().toString());
		preparedStatement.setString(9, mEndpoint.getCapability());
		preparedStatement.setString(10, mEndpoint.getGroupId());
		preparedStatement.setString(11, mEndpoint.getGroupName());
		preparedStatement.setString(12, mEndpoint.getLocation());
		preparedStatement.setString(13, mEndpoint.getCommunityNameList());
		// Insert always writes this column explicitly: false when capability is null or lacks
		// "talkgroup", whereas update can only set it to true.
		preparedStatement.setBoolean(14, (mEndpoint.getCapability() != null) && mEndpoint.getCapability().contains("talkgroup"));
		preparedStatement.setString(15, mEndpoint.getDoNotDisturb());
		return preparedStatement;
	}

	/**
	 * Example: id "e1", capability "talkgroup", all else null or UNKNOWN gives SET auto_timestamp,
	 * endpointId, capability, talkgroup_enabled, bound as 1 now, 2 "e1", 3 "talkgroup", 4 true, 5
	 * "e1" for the WHERE.
	 */
	@Override
	public PreparedStatement update(HSQLSchema hsqlSchema) throws SQLException, DaoException {
		validate();
		return createUpdatePreparedStatement(hsqlSchema, "UPDATE endpoints"
				+ createUpdateEndpointSchema() + WHERE);
	}

	@Override
	public PreparedStatement delete(HSQLSchema hsqlSchema) throws SQLException, DaoException {
		validate();

		StringBuilder builder = new StringBuilder();
		builder.append("DELETE FROM ")
				.append("endpoints")
				.append(WHERE);

		PreparedStatement preparedStatement = hsqlSchema.getPreparedStatement(builder.toString());

		// The return value is not needed, because fillWhere hands back the same statement it was
		// given.
		fillWhere(1, preparedStatement);

		return preparedStatement;
	}
}
