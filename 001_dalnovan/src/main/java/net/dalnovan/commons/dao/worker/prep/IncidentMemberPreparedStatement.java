/*
 * Builds JDBC prepared statements that insert, update or delete one incident_members row for the
 * IncidentMember given to the constructor, keyed by incident_net_id together with endpointId. Each
 * public operation first runs validate, so both key fields must be non-null, then asks the
 * HSQLSchema for a statement and binds values by position. An update takes two matched passes.
 * createUpdateIncidentMemberSchema writes the SET clause from the member's non-null fields, and
 * createUpdateIncidentPreparedStatement binds the same fields in the same order before fillWhere
 * binds the two key placeholders last.
 */
package net.dalnovan.commons.dao.worker.prep;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.data.IncidentMember;

/**
 * Supplies a PreparedStatement for crud operations on an instance of an
 * IncidentMember.
 */
public class IncidentMemberPreparedStatement implements PreparedStatementCreator {

  /**
   * Column order here fixes parameter positions 1 through 8 in create; auto_timestamp is not
   * listed, so an insert binds no value for it.
   */
  public static final String INSERT_COLUMNS = " (endpointId, incident_net_id, inviting_endpoint, destination, status, selected_channel_id, selected_channel_name, controllable ) VALUES (?,?,?,?,?,?,?,?)";

  /**
   * The incident id comes first and the endpoint id second, the same order fillWhere binds them
   * in.
   */
  private static final String WHERE = " WHERE incident_net_id = ? AND endpointId = ?";
  private static final String SET_ENDPOINT_ID = "endpointId = ? ";
  private static final String SET_INCIDENT_ID = "incident_net_id = ? ";
  private static final String SET_INVITING_ENDPOINT = "inviting_endpoint = ? ";
  private static final String SET_DESTINATION = "destination = ? ";
  private static final String SET_STATUS = "status = ? ";
  private static final String SET_TIMESTAMP = "auto_timestamp = ? ";
  private static final String SET_CHANNEL_ID = "selected_channel_id = ? ";
  private static final String SET_CHANNEL_NAME = "selected_channel_name = ? ";
  private static final String SET_CONTROLLABLE = "controllable = ? ";

  private IncidentMember mIncidentMember;

  public IncidentMemberPreparedStatement(IncidentMember member) {
    mIncidentMember = member;
  }

  /**
   * Gets an Update Incident Member PreparedStatement.
   * 
   * Fills the timestamp, the non-null fields of the member, and the where segments.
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
    // Position 1 always receives the current time, because createUpdateIncidentMemberSchema always
    // starts the SET list with auto_timestamp.
    prep.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    // Each check below must match the one in createUpdateIncidentMemberSchema exactly and in the
    // same order, or values land on the wrong placeholders. For example, with only the two keys
    // and destination set, positions 2, 3 and 4 get endpointId, incidentNetId and destination, and
    // i reaches 5 for the WHERE clause.
    if (mIncidentMember.getEndpointId() != null) {
      prep.setString(i++, mIncidentMember.getEndpointId());
    }
    if (mIncidentMember.getIncidentNetId() != null) {
      prep.setString(i++, mIncidentMember.getIncidentNetId());
    }
    if (mIncidentMember.getInvitingEndpoint() != null) {
      prep.setString(i++, mIncidentMember.getInvitingEndpoint());
    }
    if (mIncidentMember.getDestination() != null) {
      prep.setString(i++, mIncidentMember.getDestination());
    }
    // A status of UNKNOWN is treated like null and left out, so an update never writes UNKNOWN
    // over a stored status.
    if (mIncidentMember.getStatus() != null
        && !mIncidentMember.getStatus().equals(IncidentMember.Status.UNKNOWN)) {
      prep.setString(i++, mIncidentMember.getStatus().toString());
    }
    // A channel fills two placeholders, id then name, matching the two SET entries the schema
    // builder appends together.
    if (mIncidentMember.getChannel() != null) {
      prep.setString(i++, mIncidentMember.getChannel().getChannel());
      prep.setString(i++, mIncidentMember.getChannel().getName());
    }
    if (mIncidentMember.getControllable() != null) {
      prep.setString(i++, mIncidentMember.getControllable());
    }

    // i now points just past the last SET placeholder, so the WHERE values go at i and i+1.
    prep = fillWhere(i, prep);
    return prep;
  }

  /**
   * Builds the SET text with COMMA between entries. Because auto_timestamp always comes first,
   * every later column is simply preceded by a comma. As update runs validate first, endpointId
   * and incident_net_id are always included, and they are rewritten with the same values the WHERE
   * clause matches.
   */
  protected String createUpdateIncidentMemberSchema() {
    StringBuilder builder = new StringBuilder(" SET ");
    builder.append(SET_TIMESTAMP);
    if (mIncidentMember.getEndpointId() != null) {
      builder.append(COMMA);
      builder.append(SET_ENDPOINT_ID);
    }
    if (mIncidentMember.getIncidentNetId() != null) {
      builder.append(COMMA);
      builder.append(SET_INCIDENT_ID);
    }
    if (mIncidentMember.getInvitingEndpoint() != null) {
      builder.append(COMMA);
      builder.append(SET_INVITING_ENDPOINT);
    }
    if (mIncidentMember.getDestination() != null) {
      builder.append(COMMA);
      builder.append(SET_DESTINATION);
    }
    if (mIncidentMember.getStatus() != null
        && !mIncidentMember.getStatus().equals(IncidentMember.Status.UNKNOWN)) {
      builder.append(COMMA);
      builder.append(SET_STATUS);
    }
    if (mIncidentMember.getChannel() != null) {
      builder.append(COMMA);
      builder.append(SET_CHANNEL_ID);
      builder.append(COMMA);
      builder.append(SET_CHANNEL_NAME);
    }
    if (mIncidentMember.getControllable() != null) {
      builder.append(COMMA);
      builder.append(SET_CONTROLLABLE);
    }

    return builder.toString();
  }

  /**
   * Fills a prepared statement where clause with the fields from the Incident
   * Member
   * 
   * @param i The counter for the preparedStatement
   * @param prep The preparedStatement to fill
   * @return The filled in preparedStatement
   * @throws DaoException
   */
  protected PreparedStatement fillWhere(int i, PreparedStatement prep) throws DaoException {
    // Binding starts at the caller's position: 1 for delete, or one past the SET values for
    // update. An SQLException is rethrown as a DaoException carrying it as cause.
    int j = i;
    try {
      prep.setString(j++, mIncidentMember.getIncidentNetId());
      prep.setString(j++, mIncidentMember.getEndpointId());
    } catch (SQLException er) {
      throw new DaoException("Trouble filling where statement for IncidentMember", er);
    }
    return prep;
  }

  /**
   * A missing key stops create, update or delete before any statement is requested from the
   * schema.
   */
  protected void validate() throws DaoException {
    if (mIncidentMember.getIncidentNetId() == null) {
      throw new DaoException("Missing Primary key: 'incidentNetId' for type IncidentMember");
    }

    if (mIncidentMember.getEndpointId() == null) {
      throw new DaoException("Missing Primary key: 'endpointId' for type IncidentMember");
    }
  }

  @Override
  public PreparedStatement create(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    String create_statement = "INSERT INTO incident_members" + INSERT_COLUMNS;
    PreparedStatement prep = schema.getPreparedStatement(create_statement);
    prep.setString(1, mIncidentMember.getEndpointId());
    prep.setString(2, mIncidentMember.getIncidentNetId());
    prep.setString(3, mIncidentMember.getInvitingEndpoint());
    prep.setString(4, mIncidentMember.getDestination());
    prep.setString(5, mIncidentMember.getStatus().toString());
    // With no channel, both channel columns are bound to null. Unlike update, the insert binds all
    // eight columns whether or not fields are set.
    prep.setString(6, (mIncidentMember.getChannel() != null) ? mIncidentMember.getChannel().getChannel() : null);
    prep.setString(7, (mIncidentMember.getChannel() != null) ? mIncidentMember.getChannel().getName() : null);
    prep.setString(8, mIncidentMember.getControllable());
    return prep;
  }

  @Override
  public PreparedStatement update(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    return this.createUpdateIncidentPreparedStatement(schema,
        "UPDATE incident_members" + createUpdateIncidentMemberSchema() + WHERE);
  }

  @Override
  public PreparedStatement delete(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    String delete_statement = "DELETE FROM incident_members" + WHERE;
    PreparedStatement prep = schema.getPreparedStatement(delete_statement);
    fillWhere(1, prep);
    return prep;
  }

}
