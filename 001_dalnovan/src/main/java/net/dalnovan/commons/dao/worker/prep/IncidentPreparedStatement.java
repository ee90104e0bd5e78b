/*
 * Builds prepared statements that insert, update or delete one row of the incidents table for the
 * Incident given to the constructor, keyed by incident_net_id alone. validate runs first in each
 * operation and rejects an incident without that id. For an update, createUpdateIncidentSchema
 * produces the SET text from non-null fields and createUpdateIncidentPreparedStatement binds the
 * same fields in the same order. fillWhere then binds the id into the single WHERE placeholder.
 */
package net.dalnovan.commons.dao.worker.prep;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.data.Incident;

/**
 * Supplies a PreparedStatement for crud operations on an instance of an
 * Incident.
 */
public class IncidentPreparedStatement implements PreparedStatementCreator {

  /**
   * These columns map to positions 1 through 8 in create; secured is the only one bound as a
   * boolean.
   */
  public static final String INSERT_COLUMNS = " (incident_net_id, agency, endpoint_name, incident_name, incident_type, creator, location, secured ) VALUES (?,?,?,?,?,?,?,?)";

  private static final String WHERE = " WHERE incident_net_id = ?";
  private static final String SET_INCIDENT_NET_ID = "incident_net_id = ? ";
  private static final String SET_AGENCY = "agency = ? ";
  private static final String SET_ENDPOINT_NAME = "endpoint_name = ? ";
  private static final String SET_INCIDENT_NAME = "incident_name = ? ";
  private static final String SET_INCIDENT_TYPE = "incident_type = ? ";
  private static final String SET_CREATOR = "creator = ? ";
  private static final String SET_LOCATION = "location = ? ";
  private static final String SET_SECURE = "secured = ? ";
  private static final String SET_TIMESTAMP = "auto_timestamp = ? ";

  private Incident mIncident;

  public IncidentPreparedStatement(Incident incident) {
    mIncident = incident;
  }

  /**
   * Gets an Update Incident PreparedStatement.
   * 
   * Fills the timestamp, the non-null fields of the incident, and the where segments.
   * 
   * @param schema The hsql schema to use to retrieve a connection from
   * @param start the starting statement
   * @return an Incident PreparedStatement
   * @throws SQLException
   * @throws DaoException
   */
  protected PreparedStatement createUpdateIncidentPreparedStatement(HSQLSchema schema, String start)
      throws SQLException, DaoException {
    PreparedStatement prep = schema.getPreparedStatement(start);
    int i = 1;
    // auto_timestamp is always the first SET entry, so position 1 always receives the current
    // time.
    prep.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    // These checks mirror createUpdateIncidentSchema one for one. For example, with the id, a
    // location and a non-null secure flag, positions 2, 3 and 4 receive the id, the location and
    // the flag, and fillWhere binds the id again at 5.
    if (mIncident.getIncidentNetId() != null) {
      prep.setString(i++, mIncident.getIncidentNetId());
    }
    if (mIncident.getAgency() != null) {
      prep.setString(i++, mIncident.getAgency());
    }
    if (mIncident.getEndpointName() != null) {
      prep.setString(i++, mIncident.getEndpointName());
    }
    if (mIncident.getIncidentNetName() != null) {
      prep.setString(i++, mIncident.getIncidentNetName());
    }
    // An UNKNOWN type is skipped like null, so a stored type is not overwritten with UNKNOWN.
    if (mIncident.getType() != null && mIncident.getType() != Incident.Type.UNKNOWN) {
      prep.setString(i++, mIncident.getType().toString());
    }
    if (mIncident.getCreator() != null) {
      prep.setString(i++, mIncident.getCreator());
    }
    if (mIncident.getLocation() != null) {
      prep.setString(i++, mIncident.getLocation());
    }
    // Presence is tested with getSecure, the same test the schema builder uses, while the bound
    // boolean is read from isSecure.
    if (mIncident.getSecure() != null) {
      prep.setBoolean(i++, mIncident.isSecure());
    }

    prep = fillWhere(i, prep);
    return prep;
  }

  protected String createUpdateIncidentSchema() {
    // Since update calls validate first, incident_net_id is always in the SET list and is
    // rewritten with the same value the WHERE clause matches.
    StringBuilder builder = new StringBuilder(SET);
    builder.append(SET_TIMESTAMP);
    if (mIncident.getIncidentNetId() != null) {
      builder.append(COMMA);
      builder.append(SET_INCIDENT_NET_ID);
    }
    if (mIncident.getAgency() != null) {
      builder.append(COMMA);
      builder.append(SET_AGENCY);
    }
    if (mIncident.getEndpointName() != null) {
      builder.append(COMMA);
      builder.append(SET_ENDPOINT_NAME);
    }
    if (mIncident.getIncidentNetName() != null) {
      builder.append(COMMA);
      builder.append(SET_INCIDENT_NAME);
    }
    if (mIncident.getType() != null && mIncident.getType() != Incident.Type.UNKNOWN) {
      builder.append(COMMA);
      builder.append(SET_INCIDENT_TYPE);
    }
    if (mIncident.getCreator() != null) {
      builder.append(COMMA);
      builder.append(SET_CREATOR);
    }
    if (mIncident.getLocation() != null) {
      builder.append(COMMA);
      builder.append(SET_LOCATION);
    }
    if (mIncident.getSecure() != null) {
      builder.append(COMMA);
      builder.append(SET_SECURE);
    }
    return builder.toString();
  }

  /**
   * Fills a prepared statement where clause with the fields from the Incident
   * 
   * @param i The counter for the preparedStatement
   * @param prep The preparedStatement to fill
   * @return The filled in preparedStatement
   * @throws DaoException
   */
  protected PreparedStatement fillWhere(int i, PreparedStatement prep) throws DaoException {
    try {
      // Binds the id at position i: 1 for delete, or one past the last SET placeholder for update.
      // An SQLException is rethrown as a DaoException with it as cause.
      prep.setString(i++, mIncident.getIncidentNetId());
    } catch (SQLException er) {
      throw new DaoException("Problem filling where statement on Incident", er);
    }
    return prep;
  }

  /**
   * The id is the only required field because it is the sole WHERE key and the first insert
   * column.
   */
  protected void validate() throws DaoException {
    if (mIncident.getIncidentNetId() == null) {
      throw new DaoException("Missing Primary key: 'incidentNetId' for type Incident");
    }
  }

  @Override
  public PreparedStatement create(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    String create_statement = "INSERT INTO incidents" + INSERT_COLUMNS;
    PreparedStatement prep = schema.getPreparedStatement(create_statement);
    prep.setString(1, mIncident.getIncidentNetId());
    prep.setString(2, mIncident.getAgency());
    prep.setString(3, mIncident.getEndpointName());
    prep.setString(4, mIncident.getIncidentNetName());
    // Type is stored as its toString text. Unlike update, create binds every column, so null
    // string fields are written as null rather than skipped.
    prep.setString(5, mIncident.getType().toString());
    prep.setString(6, mIncident.getCreator());
    prep.setString(7, mIncident.getLocation());
    prep.setBoolean(8, mIncident.isSecure());
    return prep;
  }

  @Override
  public PreparedStatement update(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    String up = "UPDATE incidents" + createUpdateIncidentSchema();
    up += WHERE;
    return createUpdateIncidentPreparedStatement(schema, up);
  }

  @Override
  public PreparedStatement delete(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    StringBuilder del = new StringBuilder();
    // Delete binds just the id, at position 1.
    del.append("DELETE FROM ").append("incidents").append(WHERE);
    PreparedStatement prep = schema.getPreparedStatement(del.toString());
    fillWhere(1, prep);
    return prep;
  }

}
