/*
 * Holds the table and column names used by the SQL schema, plus the lifecycle operations a
 * database implementation offers. HSQLSchema builds its CREATE statements from these names, so
 * renaming a constant renames the real table or column. The expected order is to connect, call
 * init to build the tables, use them, then call close.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.DaoException;

public interface DatabaseSchema {
	/**
	 * The trailing space is needed because dropTable appends the table name directly; IF EXISTS
	 * means dropping a table that is absent is not an error.
	 */
	public static final String DROP_TABLE_COMMAND = "DROP TABLE IF EXISTS ";
	public static final String TABLE_ENDPOINTS = "endpoints";
	public static final String TABLE_ENDPOINT_HIERARCHY = "endpoint_hierarchy";
	public static final String TABLE_INCIDENTS = "incidents";
	public static final String TABLE_INCIDENT_MEMBERS = "incident_members";
	/**
	 * This table, "incident_conduits", is separate from TABLE_INCIDENT_NET_CONDUITS
	 * ("incident_net_conduit"); the two have different columns in HSQLSchema.
	 */
	public static final String TABLE_INCIDENT_CONDUITS = "incident_conduits";
	public static final String TABLE_TEXT_MSG = "text_messages";
	public static final String TABLE_FILE_MSG = "file_messages";
	public static final String TABLE_INCIDENT_NET_CONDUITS = "incident_net_conduit";
	public static final String TABLE_DEV_CONTROL = "dev_control";
	public static final String TABLE_TALKGROUP = "talkgroup";
	public static final String TABLE_TALKGROUP_ENDPOINT = "talkgroup_endpoint";
	public static final String TABLE_BLOCKED_ENDPOINT = "blocked_endpoint";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ENDPOINT_ID = "endpointId";
	public static final String COLUMN_AGENCY = "agency";
	public static final String COLUMN_ENDPOINT_NAME = "endpoint_name";
	public static final String COLUMN_INCIDENT_NAME = "incident_name";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_ICON_INDEX = "iconIndex";
	public static final String COLUMN_SECURED = "secured";
	public static final String COLUMN_CONTROLLABLE = "controllable";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CAPABILITY = "capability";
	public static final String COLUMN_GROUP_ID = "group_id";
	public static final String COLUMN_GROUP_NAME = "group_name";
	public static final String COLUMN_LOCATION = "location";
	public static final String COLUMN_COMM_NAME_LIST = "comm_name_list";
	public static final String COLUMN_INCIDENT_NET_ID = "incident_net_id";
	public static final String COLUMN_CONDUIT = "conduit";
	public static final String COLUMN_INCIDENT_TYPE = "incident_type";
	public static final String COLUMN_CREATOR = "creator";
	public static final String COLUMN_INVITING_ENDPOINT = "inviting_endpoint";
	public static final String COLUMN_DESTINATION = "destination";
	public static final String COLUMN_FLOW = "flow";
	public static final String COLUMN_FLOW_STATE = "flow_state";
	/**
	 * In HSQLSchema this column is a TIMESTAMP in text_messages but a VARCHAR in file_messages.
	 */
	public static final String COLUMN_TIMESTAMP = "time_stamp";
	/**
	 * In HSQLSchema, every table starts with this column, and it defaults to the time the row was
	 * inserted.
	 */
	public static final String COLUMN_AUTO_TIMESTAMP = "auto_timestamp";
	public static final String COLUMN_PARENT_ID = "parent_id";
	public static final String COLUMN_LEVEL = "level";
	public static final String COLUMN_LABEL = "label";
	public static final String COLUMN_MESSAGE = "message";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_DL_STATE = "download_state";
	public static final String COLUMN_STATE = "state";
	/**
	 * The physical column name is "file_progress", not "progress".
	 */
	public static final String COLUMN_PROGRESS = "file_progress";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_RX_ENABLED = "rx_enabled";
	public static final String COLUMN_VAL = "val";
	public static final String COLUMN_DO_NOT_DISTURB = "do_not_disturb";
	public static final String COLUMN_TALKGROUP_ENABLED = "talkgroup_enabled";
	public static final String COLUMN_TALKGROUP_NAME = "talkgroup_name";
	public static final String COLUMN_TALKGROUP_ACTIVE = "talkgroup_active";
	public static final String COLUMN_SELECTED_CHANNEL_ID = "selected_channel_id";
	public static final String COLUMN_SELECTED_CHANNEL_NAME = "selected_channel_name";

	/**
	 * In JavaDatabaseImpl this drops the incident, endpoint and talkgroup tables through their
	 * workers and then recreates them.
	 */
	public void init() throws DaoException;

	public void close();

	public boolean isConnectionClosed();

	/**
	 * In JavaDatabaseImpl this drops only the endpoints and endpoint_hierarchy tables.
	 */
	public void dropTempTables() throws DaoException;

	/**
	 * The table name is appended to DROP_TABLE_COMMAND exactly as given.
	 */
	public void dropTable(String table) throws DaoException;

	/**
	 * Runs one SQL statement that returns no result set, such as DDL, SHUTDOWN or DROP.
	 */
	public void updateExecute(String command) throws DaoException;
}
