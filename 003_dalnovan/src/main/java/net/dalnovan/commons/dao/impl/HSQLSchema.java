/*
 * Builds the HSQLDB CREATE TABLE statements for the local store by joining shared SQL fragments
 * with table and column names, which are used unqualified and so are inherited via Database. Each
 * statement uses "create table if not exists", so running them again against an existing database
 * leaves present tables as they are. Every table begins with an auto_timestamp column defaulting
 * to the current time, and most values, flags and sizes included, are stored as VARCHAR(1000)
 * strings.
 */
package net.dalnovan.commons.dao.impl;

import java.sql.PreparedStatement;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.Database;

public interface HSQLSchema extends Database {
    /**
     * Starts with a space and ends with a comma and space, so it sits between a column name and
     * the next column: COLUMN_AUTO_TIMESTAMP + this gives "auto_timestamp TIMESTAMP DEFAULT
     * CURRENT_TIMESTAMP NOT NULL, ".
     */
    String STATEMENT_TIMESTAMP = " TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, ";

    /**
     * The trailing space lets the table name follow directly.
     */
    String CREATE_TABLE = "create table if not exists ";

    /**
     * Closes the column list and the statement.
     */
    String END_PARANS = " );";

    String HSQL_DATABASE_VERSION = "2.3.3";

    /**
     * Column type followed by a separator, for a column that has another after it.
     */
    String VARCHAR = " VARCHAR(1000), ";
    
    /**
     * Same type with no trailing comma, for a final column; for example
     * BLOCKED_ENDPOINTS_DATABASE_CREATE expands to "create table if not exists
     * blocked_endpoint(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, endpointId
     * VARCHAR(1000), agency VARCHAR(1000), endpoint_name VARCHAR(1000) );".
     */
    String VARCHAR_END = " VARCHAR(1000)";
    
    /**
     * The id column is an HSQLDB IDENTITY primary key, so the database generates it on insert; the
     * endpoint's own identifier is the separate endpointId column, which has no uniqueness
     * constraint.
     */
    String ENDPOINT_DATABASE_CREATE =
            CREATE_TABLE + TABLE_ENDPOINTS + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_ID + " INTEGER IDENTITY PRIMARY KEY, "
                    + COLUMN_ENDPOINT_ID + VARCHAR
                    + COLUMN_ENDPOINT_NAME + VARCHAR
                    + COLUMN_AGENCY + VARCHAR
                    + COLUMN_STATUS + VARCHAR
                    + COLUMN_ICON_INDEX + VARCHAR
                    + COLUMN_SECURED + VARCHAR
                    + COLUMN_CONTROLLABLE + VARCHAR
                    + COLUMN_TYPE + VARCHAR
                    + COLUMN_CAPABILITY + VARCHAR
                    + COLUMN_GROUP_ID + VARCHAR
                    + COLUMN_GROUP_NAME + VARCHAR
                    + COLUMN_LOCATION + VARCHAR
                    + COLUMN_DO_NOT_DISTURB + VARCHAR
                    + COLUMN_TALKGROUP_ENABLED + VARCHAR
                    + COLUMN_COMM_NAME_LIST + VARCHAR_END
                    + END_PARANS;

    /**
     * parent_id is an INTEGER defaulting to -1, so a row inserted without a parent gets -1 rather
     * than NULL; level is a plain INTEGER.
     */
    String HIERARCHY_ENDPOINT_DATABASE_HIERARCHY_CREATE =
            CREATE_TABLE + TABLE_ENDPOINT_HIERARCHY + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_ID + " INTEGER IDENTITY PRIMARY KEY, "
                    + COLUMN_ENDPOINT_ID + VARCHAR
                    + COLUMN_PARENT_ID + " INTEGER DEFAULT -1, "
                    + COLUMN_LEVEL + " INTEGER,"
                    + COLUMN_LABEL + VARCHAR
                    + END_PARANS;

    /**
     * incident_net_id is the primary key, so inserting a second row with the same id fails instead
     * of duplicating the incident.
     */
    String INCIDENT_DATABASE_CREATE =
            CREATE_TABLE + TABLE_INCIDENTS + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_INCIDENT_NET_ID + " VARCHAR(1000) PRIMARY KEY, "
                    + COLUMN_AGENCY + VARCHAR
                    + COLUMN_ENDPOINT_NAME + VARCHAR
                    + COLUMN_INCIDENT_NAME + VARCHAR
                    + COLUMN_SECURED + VARCHAR
                    + COLUMN_LOCATION + VARCHAR
                    + COLUMN_INCIDENT_TYPE + VARCHAR
                    + COLUMN_CREATOR + VARCHAR
                    + COLUMN_AUTOMAP + VARCHAR
                    + END_PARANS;

    /**
     * No primary key or unique constraint, so the schema itself accepts duplicate endpointId and
     * incident_net_id pairs.
     */
    String INCIDENT_MEMBER_DATABASE_CREATE =
            CREATE_TABLE + TABLE_INCIDENT_MEMBERS + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_ENDPOINT_ID + VARCHAR
                    + COLUMN_INCIDENT_NET_ID + VARCHAR
                    + COLUMN_INVITING_ENDPOINT + VARCHAR
                    + COLUMN_SELECTED_CHANNEL_ID + VARCHAR
                    + COLUMN_SELECTED_CHANNEL_NAME + VARCHAR
                    + COLUMN_DESTINATION + VARCHAR
                    + COLUMN_STATUS + VARCHAR
                    + COLUMN_CONTROLLABLE + VARCHAR_END
                    + END_PARANS;

    String INCIDENT_CONDUITS_DATABASE_CREATE =
            CREATE_TABLE + TABLE_INCIDENT_CONDUITS + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_INCIDENT_NET_ID + VARCHAR
                    + COLUMN_FLOW + VARCHAR
                    + COLUMN_TYPE + VARCHAR
                    + COLUMN_NAME + VARCHAR_END
                    + END_PARANS;

    /**
     * Both timestamp columns use DEFAULT CURRENT_TIMESTAMP NOT NULL, and message allows up to
     * 1000000 characters instead of the usual 1000.
     */
    String TEXT_MSG_DATABASE_CREATE =
            CREATE_TABLE + TABLE_TEXT_MSG + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_AGENCY + VARCHAR
                    + COLUMN_ENDPOINT_NAME + VARCHAR
                    + COLUMN_ENDPOINT_ID + VARCHAR
                    + COLUMN_INCIDENT_NET_ID + VARCHAR
                    + COLUMN_MESSAGE + " VARCHAR(1000000)"
                    + END_PARANS;

    /**
     * Here id and time_stamp are VARCHAR(1000), unlike the integer id of endpoints and the
     * TIMESTAMP time_stamp of text_messages.
     */
    String FILE_MSG_DATABASE_CREATE =
            CREATE_TABLE + TABLE_FILE_MSG + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_ID + VARCHAR
                    + COLUMN_INCIDENT_NET_ID + VARCHAR
                    + COLUMN_TITLE + VARCHAR
                    + COLUMN_SIZE + VARCHAR
                    + COLUMN_TIMESTAMP + VARCHAR
                    + COLUMN_LOCATION + VARCHAR
                    + COLUMN_STATE + VARCHAR
                    + COLUMN_DL_STATE + VARCHAR
                    + COLUMN_STATUS + VARCHAR
                    + COLUMN_PROGRESS + VARCHAR
                    + COLUMN_DESCRIPTION + VARCHAR
                    + COLUMN_ENDPOINT_ID + VARCHAR
                    + COLUMN_DESTINATION + VARCHAR_END
                    + END_PARANS;

    String INCIDENT_NET_CONDUIT_DATABASE_CREATE =
            CREATE_TABLE + TABLE_INCIDENT_NET_CONDUITS + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_INCIDENT_NET_ID + VARCHAR
                    + COLUMN_CONDUIT + VARCHAR
                    + COLUMN_ENDPOINT_ID + VARCHAR
                    + COLUMN_RX_ENABLED + VARCHAR
                    + COLUMN_FLOW_STATE + VARCHAR
                    + COLUMN_NAME + VARCHAR
                    + COLUMN_FLOW + VARCHAR
                    + COLUMN_TYPE + VARCHAR
                    + END_PARANS;

    String DEV_CONTROL_DATABASE_CREATE =
            CREATE_TABLE + TABLE_DEV_CONTROL + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_ENDPOINT_ID + VARCHAR
                    + COLUMN_INCIDENT_NET_ID + VARCHAR
                    + COLUMN_NAME + VARCHAR
                    + COLUMN_VAL + VARCHAR
                    + COLUMN_TYPE + VARCHAR_END
                    + END_PARANS;

    String TALKGROUP_DATABASE_CREATE =
            CREATE_TABLE + TABLE_TALKGROUP + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_TALKGROUP_NAME + VARCHAR
                    + COLUMN_CREATOR + VARCHAR
                    + COLUMN_TYPE + VARCHAR
                    + COLUMN_TALKGROUP_ACTIVE + VARCHAR_END
                    + END_PARANS;

    /**
     * Talkgroup membership is kept apart from talkgroup rows and relates to them through
     * talkgroup_name; no foreign key is declared.
     */
    String TALKGROUP_ENDPOINT_DATABASE_CREATE =
            CREATE_TABLE + TABLE_TALKGROUP_ENDPOINT + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_TALKGROUP_NAME + VARCHAR
                    + COLUMN_ENDPOINT_ID + VARCHAR
                    + COLUMN_ENDPOINT_NAME + VARCHAR
                    + COLUMN_AGENCY + VARCHAR_END
                    + END_PARANS;

    String BLOCKED_ENDPOINTS_DATABASE_CREATE =
            CREATE_TABLE + TABLE_BLOCKED_ENDPOINT + "("
                    + COLUMN_AUTO_TIMESTAMP + STATEMENT_TIMESTAMP
                    + COLUMN_ENDPOINT_ID + VARCHAR
                    + COLUMN_AGENCY + VARCHAR
                    + COLUMN_ENDPOINT_NAME + VARCHAR_END
                    + END_PARANS;

    String version();
    /**
     * Redeclares an inherited updateExecute with the same signature and DaoException.
     */
    @Override
    void updateExecute(String update) throws DaoException;
    /**
     * Takes SQL text and returns a JDBC PreparedStatement whose parameters the caller binds;
     * failures arrive as DaoException.
     */
    PreparedStatement getPreparedStatement(String sqlFindEndpointsByGroupId) throws DaoException;
}
