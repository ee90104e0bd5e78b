/*
 * Holds the table and column names for the local store as string constants, plus lifecycle and
 * raw-update operations on the database. HSQLSchema builds its CREATE TABLE statements from these
 * names, so renaming a constant here changes the generated SQL and the column names the stored
 * rows use.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.DaoException;

public interface DatabaseSchema {
    /**
     * Ends in a space so a table name can be appended directly: DROP_TABLE_COMMAND +
     * TABLE_TALKGROUP gives "DROP TABLE IF EXISTS talkgroup"; IF EXISTS keeps the statement from
     * failing when the table is missing.
     */
    String DROP_TABLE_COMMAND = "DROP TABLE IF EXISTS ";

    String TABLE_ENDPOINTS = "endpoints";
    String TABLE_ENDPOINT_HIERARCHY = "endpoint_hierarchy";
    String TABLE_INCIDENTS = "incidents";
    String TABLE_INCIDENT_MEMBERS = "incident_members";
    String TABLE_INCIDENT_CONDUITS = "incident_conduits";
    String TABLE_TEXT_MSG = "text_messages";
    String TABLE_FILE_MSG = "file_messages";
    String TABLE_INCIDENT_NET_CONDUITS = "incident_net_conduit";
    String TABLE_DEV_CONTROL = "dev_control";
    String TABLE_TALKGROUP = "talkgroup";
    String TABLE_TALKGROUP_ENDPOINT = "talkgroup_endpoint";
    String TABLE_BLOCKED_ENDPOINT = "blocked_endpoint";

    String COLUMN_ID = "id";
    /**
     * COLUMN_ENDPOINT_ID and COLUMN_ICON_INDEX use camel case while most others use underscores;
     * the SQL uses these strings verbatim.
     */
    String COLUMN_ENDPOINT_ID = "endpointId";
    String COLUMN_AGENCY = "agency";
    String COLUMN_ENDPOINT_NAME = "endpoint_name";
    String COLUMN_INCIDENT_NAME = "incident_name";
    String COLUMN_STATUS = "status";
    String COLUMN_ICON_INDEX = "iconIndex";
    String COLUMN_SECURED = "secured";
    String COLUMN_CONTROLLABLE = "controllable";
    String COLUMN_TYPE = "type";
    String COLUMN_CAPABILITY = "capability";
    String COLUMN_GROUP_ID = "group_id";
    String COLUMN_GROUP_NAME = "group_name";
    String COLUMN_LOCATION = "location";
    String COLUMN_COMM_NAME_LIST = "comm_name_list";

    String COLUMN_INCIDENT_NET_ID = "incident_net_id";
    String COLUMN_CONDUIT = "conduit";
    String COLUMN_INCIDENT_TYPE = "incident_type";
    String COLUMN_CREATOR = "creator";
    String COLUMN_INVITING_ENDPOINT = "inviting_endpoint";
    String COLUMN_DESTINATION = "destination";
    String COLUMN_FLOW = "flow";
    String COLUMN_FLOW_STATE = "flow_state";
    /**
     * Separate from COLUMN_AUTO_TIMESTAMP, which every table in HSQLSchema starts with;
     * text_messages has both columns.
     */
    String COLUMN_TIMESTAMP = "time_stamp";
    String COLUMN_AUTO_TIMESTAMP = "auto_timestamp";
    String COLUMN_AUTOMAP = "automap";

    String COLUMN_PARENT_ID = "parent_id";
    String COLUMN_LEVEL = "level";
    String COLUMN_LABEL = "label";

    String COLUMN_MESSAGE = "message";

    String COLUMN_TITLE = "title";
    String COLUMN_SIZE = "size";
    String COLUMN_DL_STATE = "download_state";
    String COLUMN_STATE = "state";
    String COLUMN_PROGRESS = "file_progress";
    String COLUMN_DESCRIPTION = "description";

    String COLUMN_NAME = "name";
    String COLUMN_RX_ENABLED = "rx_enabled";

    String COLUMN_VAL = "val";

    String COLUMN_DO_NOT_DISTURB = "do_not_disturb";
    String COLUMN_TALKGROUP_ENABLED = "talkgroup_enabled";

    String COLUMN_TALKGROUP_NAME = "talkgroup_name";
    String COLUMN_TALKGROUP_ACTIVE = "talkgroup_active";

    String COLUMN_SELECTED_CHANNEL_ID = "selected_channel_id";
    String COLUMN_SELECTED_CHANNEL_NAME = "selected_channel_name";


    void init() throws DaoException;
    void close();
    boolean isConnectionClosed();
    void dropTempTables() throws DaoException;
    /**
     * These take a table name or SQL text as plain strings and report failures as DaoException.
     */
    void dropTable(String tableName) throws DaoException;
    void updateExecute(String sql) throws DaoException;

}
