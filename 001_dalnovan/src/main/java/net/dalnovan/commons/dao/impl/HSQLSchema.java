/*
 * Gives HSQLDB CREATE TABLE statements for each table named in DatabaseSchema, built from shared
 * fragments. It also declares the SQL entry points the database workers use. Every table starts
 * with an auto_timestamp column that defaults to the insert time. Almost every other column is
 * VARCHAR(1000), even numeric-looking values such as iconIndex or size.
 */
package net.dalnovan.commons.dao.impl;

import java.sql.PreparedStatement;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.Database;

public interface HSQLSchema extends Database {
	/**
	 * Ends with a comma and a space, so another column must always follow it.
	 */
	public static final String STATEMENT_TIMESTAMP = " TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, ";
	/**
	 * "if not exists" lets a create statement run again without failing when the table is already
	 * there.
	 */
	public static final String CREATE_TABLE = "create table if not exists ";
	/**
	 * Closes the column list and ends the statement with a semicolon.
	 */
	public static final String END_PARANS = " );";
	/**
	 * This is the value version() returns.
	 */
	public static final String HSQL_DATABASE_VERSION = "2.3.3";
	/**
	 * Includes a trailing comma for a column that is followed by another; VARCHAR_END is the same
	 * type without the comma.
	 */
	public static final String VARCHAR = " VARCHAR(1000), ";
	public static final String VARCHAR_END = " VARCHAR(1000)";

	/**
	 * Produces "create table if not exists endpoints(auto_timestamp TIMESTAMP DEFAULT
	 * CURRENT_TIMESTAMP NOT NULL, id INTEGER IDENTITY PRIMARY KEY, endpointId VARCHAR(1000), ..."
	 * and ends with "comm_name_list VARCHAR(1000) );". id is generated by the database, so
	 * endpointId is not unique here.
	 */
	public static final String ENDPOINT_DATABASE_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_ENDPOINTS
			+ "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_ID + " INTEGER IDENTITY PRIMARY KEY, "
			+ DatabaseSchema.COLUMN_ENDPOINT_ID + VARCHAR
			+ DatabaseSchema.COLUMN_ENDPOINT_NAME + VARCHAR
			+ DatabaseSchema.COLUMN_AGENCY + VARCHAR
			+ DatabaseSchema.COLUMN_STATUS + VARCHAR
			+ DatabaseSchema.COLUMN_ICON_INDEX + VARCHAR
			+ DatabaseSchema.COLUMN_SECURED + VARCHAR
			+ DatabaseSchema.COLUMN_CONTROLLABLE + VARCHAR
			+ DatabaseSchema.COLUMN_TYPE + VARCHAR
			+ DatabaseSchema.COLUMN_CAPABILITY + VARCHAR
			+ DatabaseSchema.COLUMN_GROUP_ID + VARCHAR
			+ DatabaseSchema.COLUMN_GROUP_NAME + VARCHAR
			+ DatabaseSchema.COLUMN_LOCATION + VARCHAR
			+ DatabaseSchema.COLUMN_DO_NOT_DISTURB + VARCHAR
			+ DatabaseSchema.COLUMN_TALKGROUP_ENABLED + VARCHAR
			+ DatabaseSchema.COLUMN_COMM_NAME_LIST + VARCHAR_END
			+ END_PARANS;

	/**
	 * Rows link to a parent row through parent_id. When a row is inserted without a parent,
	 * parent_id defaults to -1. level is an integer column.
	 */
	public static final String HIERARCHY_ENDPOINT_DATABASE_HIERARCHY_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_ENDPOINT_HIERARCHY
			+ "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP
			+ STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_ID
			+ " INTEGER IDENTITY PRIMARY KEY, "
			+ DatabaseSchema.COLUMN_ENDPOINT_ID
			+ VARCHAR
			+ DatabaseSchema.COLUMN_PARENT_ID
			+ " INTEGER DEFAULT -1, "
			+ DatabaseSchema.COLUMN_LEVEL
			+ " INTEGER,"
			+ DatabaseSchema.COLUMN_LABEL + VARCHAR + END_PARANS;

	/**
	 * incident_net_id is the primary key, so the table holds at most one row for each incident net
	 * id.
	 */
	public static final String INCIDENT_DATABASE_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_INCIDENTS + "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_INCIDENT_NET_ID
			+ " VARCHAR(1000) PRIMARY KEY, " + DatabaseSchema.COLUMN_AGENCY
			+ VARCHAR + DatabaseSchema.COLUMN_ENDPOINT_NAME + VARCHAR
			+ DatabaseSchema.COLUMN_INCIDENT_NAME + VARCHAR
			+ DatabaseSchema.COLUMN_SECURED + VARCHAR
			+ DatabaseSchema.COLUMN_LOCATION + VARCHAR
			+ DatabaseSchema.COLUMN_INCIDENT_TYPE + VARCHAR
			+ DatabaseSchema.COLUMN_CREATOR + VARCHAR + END_PARANS;

	/**
	 * This table has no key, so the schema does not stop the same member being inserted twice for
	 * an incident.
	 */
	public static final String INCIDENT_MEMBER_DATABASE_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_INCIDENT_MEMBERS + "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_ENDPOINT_ID + VARCHAR
			+ DatabaseSchema.COLUMN_INCIDENT_NET_ID + VARCHAR
			+ DatabaseSchema.COLUMN_INVITING_ENDPOINT + VARCHAR
			+ DatabaseSchema.COLUMN_SELECTED_CHANNEL_ID + VARCHAR
			+ DatabaseSchema.COLUMN_SELECTED_CHANNEL_NAME + VARCHAR
			+ DatabaseSchema.COLUMN_DESTINATION + VARCHAR
			+ DatabaseSchema.COLUMN_STATUS + VARCHAR
			+ DatabaseSchema.COLUMN_CONTROLLABLE + VARCHAR_END + END_PARANS;

	/**
	 * Records conduits for each incident by flow, type and name, with no key.
	 */
	public static final String INCIDENT_CONDUITS_DATABASE_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_INCIDENT_CONDUITS + "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_INCIDENT_NET_ID + VARCHAR
			+ DatabaseSchema.COLUMN_FLOW + VARCHAR + DatabaseSchema.COLUMN_TYPE
			+ VARCHAR + DatabaseSchema.COLUMN_NAME + VARCHAR_END + END_PARANS;

	/**
	 * Has two timestamp columns that both default to the insert time. The message column holds up
	 * to 1,000,000 characters. The statement writes its own " );" closing rather than using
	 * END_PARANS.
	 */
	public static final String TEXT_MSG_DATABASE_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_TEXT_MSG + "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_AGENCY + VARCHAR
			+ DatabaseSchema.COLUMN_ENDPOINT_NAME + VARCHAR
			+ DatabaseSchema.COLUMN_ENDPOINT_ID + VARCHAR
			+ DatabaseSchema.COLUMN_INCIDENT_NET_ID + VARCHAR
			+ DatabaseSchema.COLUMN_MESSAGE
			+ " VARCHAR(1000000) );";

	/**
	 * Here id and time_stamp are plain VARCHAR columns; id is not generated and is not a key.
	 */
	public static final String FILE_MSG_DATABASE_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_FILE_MSG + "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_ID + VARCHAR
			+ DatabaseSchema.COLUMN_INCIDENT_NET_ID + VARCHAR
			+ DatabaseSchema.COLUMN_TITLE + VARCHAR + DatabaseSchema.COLUMN_SIZE
			+ VARCHAR + DatabaseSchema.COLUMN_TIMESTAMP + VARCHAR
			+ DatabaseSchema.COLUMN_LOCATION + VARCHAR + DatabaseSchema.COLUMN_STATE
			+ VARCHAR + DatabaseSchema.COLUMN_DL_STATE + VARCHAR
			+ DatabaseSchema.COLUMN_STATUS + VARCHAR
			+ DatabaseSchema.COLUMN_PROGRESS + VARCHAR
			+ DatabaseSchema.COLUMN_DESCRIPTION
			+ VARCHAR + DatabaseSchema.COLUMN_ENDPOINT_ID + VARCHAR
			+ DatabaseSchema.COLUMN_DESTINATION + VARCHAR_END + END_PARANS;

	/**
	 * Links an incident net, a conduit and an endpoint, with receive-enabled and flow-state flags
	 * stored as text.
	 */
	public static final String INCIDENT_NET_CONDUIT_DATABASE_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_INCIDENT_NET_CONDUITS + "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_INCIDENT_NET_ID + VARCHAR
			+ DatabaseSchema.COLUMN_CONDUIT + VARCHAR
			+ DatabaseSchema.COLUMN_ENDPOINT_ID + VARCHAR
			+ DatabaseSchema.COLUMN_RX_ENABLED + VARCHAR
			+ DatabaseSchema.COLUMN_FLOW_STATE + VARCHAR
			+ DatabaseSchema.COLUMN_NAME + VARCHAR
			+ DatabaseSchema.COLUMN_FLOW + VARCHAR
			+ DatabaseSchema.COLUMN_TYPE + VARCHAR + END_PARANS;

	/**
	 * Stores name and value pairs for each endpoint and incident net, tagged with a type.
	 */
	public static final String DEV_CONTROL_DATABASE_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_DEV_CONTROL + "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_ENDPOINT_ID + VARCHAR
			+ DatabaseSchema.COLUMN_INCIDENT_NET_ID + VARCHAR
			+ DatabaseSchema.COLUMN_NAME + VARCHAR
			+ DatabaseSchema.COLUMN_VAL + VARCHAR
			+ DatabaseSchema.COLUMN_TYPE + VARCHAR_END + END_PARANS;

	/**
	 * There is no key, so uniqueness of talkgroup names is not enforced by the schema.
	 */
	public static final String TALKGROUP_DATABASE_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_TALKGROUP + "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_TALKGROUP_NAME + VARCHAR
			+ DatabaseSchema.COLUMN_CREATOR + VARCHAR
			+ DatabaseSchema.COLUMN_TYPE + VARCHAR
			+ DatabaseSchema.COLUMN_TALKGROUP_ACTIVE + VARCHAR_END + END_PARANS;

	/**
	 * Lists the endpoints in each talkgroup, matched by talkgroup name.
	 */
	public static final String TALKGROUP_ENDPOINT_DATABASE_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_TALKGROUP_ENDPOINT + "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_TALKGROUP_NAME + VARCHAR
			+ DatabaseSchema.COLUMN_ENDPOINT_ID + VARCHAR
			+ DatabaseSchema.COLUMN_ENDPOINT_NAME + VARCHAR
			+ DatabaseSchema.COLUMN_AGENCY + VARCHAR_END + END_PARANS;

	/**
	 * Stores blocked endpoints with their agency and name.
	 */
	public static final String BLOCKED_ENDPOINTS_DATABASE_CREATE = CREATE_TABLE
			+ DatabaseSchema.TABLE_BLOCKED_ENDPOINT + "("
			+ DatabaseSchema.COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
			+ DatabaseSchema.COLUMN_ENDPOINT_ID + VARCHAR
			+ DatabaseSchema.COLUMN_AGENCY + VARCHAR
			+ DatabaseSchema.COLUMN_ENDPOINT_NAME + VARCHAR_END + END_PARANS;

	public String version();

	public void updateExecute(String command) throws DaoException;

	/**
	 * The returned statement is not closed by the implementation, so the caller must close it.
	 */
	public PreparedStatement getPreparedStatement(String command)
			throws DaoException;

}
