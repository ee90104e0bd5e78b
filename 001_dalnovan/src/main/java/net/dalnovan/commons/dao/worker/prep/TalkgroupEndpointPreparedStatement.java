/*
 * Builds prepared statements that insert, update or delete one talkgroup_endpoint row linking a
 * talkgroup name to an endpoint. The row is keyed by endpointId plus the talkgroup name given to
 * the constructor. validate runs first in each operation. Update pairs createUpdateEndpointSchema,
 * which writes SET entries for the endpoint's non-null fields, with createUpdatePreparedStatement,
 * which binds them in the same order before fillWhere adds the two key values.
 */
package net.dalnovan.commons.dao.worker.prep;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.http.message.TalkgroupEndpoint;

public class TalkgroupEndpointPreparedStatement implements PreparedStatementCreator{
  
  /**
   * Positions 1 to 4 in create; the talkgroup name comes from the constructor and the rest from
   * the endpoint.
   */
  private static final String INSERT_COLUMNS = " (talkgroup_name, endpointId, endpoint_name, agency ) VALUES (?,?,?,?)";

  /**
   * endpointId is bound before talkgroup_name, matching the order in fillWhere.
   */
  private static final String WHERE = " WHERE endpointId = ? AND talkgroup_name = ?";
  private static final String SET_TALKGROUP_NAME = "talkgroup_name = ? ";
  private static final String SET_ENDPOINT_ID = "endpointId = ? ";
  private static final String SET_ENDPOINT_NAME = "endpoint_name = ? ";
  private static final String SET_AGENCY = "agency = ? ";
  private static final String SET_TIMESTAMP = "auto_timestamp = ? ";

  
  private TalkgroupEndpoint mEndpoint;
  /**
   * The talkgroup side of the key; it is never among the SET columns, so an update leaves the
   * row's talkgroup_name unchanged.
   */
  private String mTalkgroupName;
  
  public TalkgroupEndpointPreparedStatement (String name, TalkgroupEndpoint endpoint) {
    mEndpoint = endpoint;
    mTalkgroupName = name;
  }

  @Override
  public PreparedStatement create(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    String create_statement = "INSERT INTO talkgroup_endpoint" + INSERT_COLUMNS;
    PreparedStatement prep = schema.getPreparedStatement(create_statement);
    prep.setString(1, mTalkgroupName);
    prep.setString(2, mEndpoint.getEndpointId());
    prep.setString(3, mEndpoint.getName());
    prep.setString(4, mEndpoint.getAgency());
    return prep;
  }

  @Override
  public PreparedStatement update(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    return this.createUpdatePreparedStatement(schema, "UPDATE talkgroup_endpoint" + createUpdateEndpointSchema() + WHERE);
  }

  @Override
  public PreparedStatement delete(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    StringBuilder del = new StringBuilder();
    del.append("DELETE FROM ").append("talkgroup_endpoint").append(WHERE);
    PreparedStatement prep = schema.getPreparedStatement(del.toString());
    return fillWhere(1, prep);
  }

  
  protected PreparedStatement createUpdatePreparedStatement(HSQLSchema schema, String start)
      throws SQLException, DaoException {
    PreparedStatement prep = schema.getPreparedStatement(start);
    int i = 1;
    // Position 1 is always the timestamp, and the optional fields follow in the schema builder's
    // order. For example, with only endpointId and a name set, they take positions 2 and 3 and the
    // WHERE values take 4 and 5.
    prep.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    if (mEndpoint.getEndpointId() != null) {
      prep.setString(i++, mEndpoint.getEndpointId());
    }
    if (mEndpoint.getName() != null) {
      prep.setString(i++, mEndpoint.getName());
    }
    if (mEndpoint.getAgency() != null) {
      prep.setString(i++, mEndpoint.getAgency());
    }

    prep = fillWhere(i, prep);
    return prep;
  }

  /**
   * Because validate requires endpointId, the endpointId entry is always present in an update's
   * SET list.
   */
  protected String createUpdateEndpointSchema() {
    StringBuilder builder = new StringBuilder(SET);
    builder.append(SET_TIMESTAMP);
    if (mEndpoint.getEndpointId() != null) {
      builder.append(COMMA);
      builder.append(SET_ENDPOINT_ID);
    }
    if (mEndpoint.getName() != null) {
      builder.append(COMMA);
      builder.append(SET_ENDPOINT_NAME);
    }
    if (mEndpoint.getAgency() != null) {
      builder.append(COMMA);
      builder.append(SET_AGENCY);
    }
    return builder.toString();
  }
  
  /**
   * Any exception while binding, not only SQLException, becomes a DaoException whose message
   * carries the endpoint's toString; no cause is attached.
   */
  protected PreparedStatement fillWhere(int i, PreparedStatement prep) throws DaoException {
    int j = i;
    try {
      prep.setString(j++, mEndpoint.getEndpointId());
      prep.setString(j++, mTalkgroupName);
    } catch (Exception er) {
      throw new DaoException("failed to fill where clause for endpoint: "
          + mEndpoint.toString());
    }
    return prep;
  }
  
  /**
   * The endpoint is checked for null before its id is read, and an empty talkgroup name is
   * rejected as well as a null one.
   */
  protected void validate() throws DaoException {
    if (mEndpoint==null || mEndpoint.getEndpointId()==null) {
      throw new DaoException("Missing Primary key: 'endpointId' for type TalkgroupEndpoint");
    }
    if (mTalkgroupName==null || mTalkgroupName.isEmpty()) {
      throw new DaoException("Missing primary key: 'talkgroupName' for type TalkgorupEndpoint");
    }
  }

}
