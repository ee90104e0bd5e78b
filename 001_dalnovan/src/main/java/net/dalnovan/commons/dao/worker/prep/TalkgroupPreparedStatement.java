/*
 * Builds prepared statements that insert, update or delete one row of the talkgroup table for the
 * Talkgroup given to the constructor, keyed by its name. Every operation calls validate first, so
 * a null talkgroup or name fails before a statement is requested. Update combines
 * createUpdateTalkgroupSchema, which lists SET entries for non-null fields, with
 * createUpdatePreparedStatement, which binds the same fields in the same order. fillWhere then
 * binds the name into the WHERE placeholder.
 */
package net.dalnovan.commons.dao.worker.prep;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.data.Talkgroup;

public class TalkgroupPreparedStatement implements PreparedStatementCreator{

  /**
   * Positions 1 to 4 in create; the type is stored as its toString text and the active value as a
   * string.
   */
  private static final String INSERT_COLUMNS = " (talkgroup_name, type, creator, talkgroup_active ) VALUES (?,?,?,?)";

  private static final String WHERE = " WHERE talkgroup_name = ?";
  private static final String SET_TALKGROUP_NAME = "talkgroup_name = ? ";
  private static final String SET_TYPE = "type = ? ";
  private static final String SET_CREATOR = "creator = ? ";
  private static final String SET_ACTIVE = "talkgroup_active = ? ";
  private static final String SET_TIMESTAMP = "auto_timestamp = ? ";
  
  private Talkgroup mTalkgroup;
  
  public TalkgroupPreparedStatement (Talkgroup talkgroup) {
    mTalkgroup = talkgroup;
  }
  
  @Override
  public PreparedStatement create(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    String create_statement = "INSERT INTO talkgroup" + INSERT_COLUMNS;
    PreparedStatement prep = schema.getPreparedStatement(create_statement);
    prep.setString(1, mTalkgroup.getName());
    prep.setString(2, mTalkgroup.getType().toString());
    prep.setString(3, mTalkgroup.getCreator());
    prep.setString(4, mTalkgroup.getActive());
    return prep;
  }

  @Override
  public PreparedStatement update(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    return this.createUpdatePreparedStatement(schema, "UPDATE talkgroup" + createUpdateTalkgroupSchema() + WHERE);
  }

  @Override
  public PreparedStatement delete(HSQLSchema schema) throws SQLException, DaoException {
    validate();
    StringBuilder del = new StringBuilder();
    del.append("DELETE FROM ").append("talkgroup").append(WHERE);
    PreparedStatement prep = schema.getPreparedStatement(del.toString());
    fillWhere(1, prep);
    return prep;
  }

  protected PreparedStatement createUpdatePreparedStatement(HSQLSchema schema, String start)
      throws SQLException, DaoException {
    PreparedStatement prep = schema.getPreparedStatement(start);
    int i = 1;
    // The timestamp always takes position 1. For example, with a name and a creator set, positions
    // 2 and 3 get them and the WHERE name goes at 4.
    prep.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    if (mTalkgroup.getName() != null) {
      prep.setString(i++, mTalkgroup.getName());
    }
    // Unlike the incident builders, any non-null type is written here, with no UNKNOWN exclusion.
    if (mTalkgroup.getType() != null) {
      prep.setString(i++, mTalkgroup.getType().toString());
    }
    if (mTalkgroup.getCreator() != null) {
      prep.setString(i++, mTalkgroup.getCreator());
    }
    if (mTalkgroup.getActive() != null) {
      prep.setString(i++, mTalkgroup.getActive());
    }

    prep = fillWhere(i, prep);
    return prep;
  }

  protected String createUpdateTalkgroupSchema() {
    // Since validate requires a name, talkgroup_name is always in the SET list and is rewritten
    // with the same value the WHERE clause matches.
    StringBuilder builder = new StringBuilder(SET);
    builder.append(SET_TIMESTAMP);
    if (mTalkgroup.getName() != null) {
      builder.append(COMMA);
      builder.append(SET_TALKGROUP_NAME);
    }
    if (mTalkgroup.getType() != null) {
      builder.append(COMMA);
      builder.append(SET_TYPE);
    }
    if (mTalkgroup.getCreator() != null) {
      builder.append(COMMA);
      builder.append(SET_CREATOR);
    }
    if (mTalkgroup.getActive() != null) {
      builder.append(COMMA);
      builder.append(SET_ACTIVE);
    }
    return builder.toString();
  }
  
  /**
   * Binds the name at position i. Any exception becomes a DaoException whose message is built from
   * the talkgroup's toString, with no cause attached.
   */
  protected PreparedStatement fillWhere(int i, PreparedStatement prep) throws DaoException {
    try {
      prep.setString(i++, mTalkgroup.getName());
    } catch (Exception er) {
      throw new DaoException("failed to fill where clause for endpoint: "
          + mTalkgroup.toString());
    }
    return prep;
  }
  
  /**
   * The talkgroup is checked for null before its name is read; an empty name passes, unlike the
   * talkgroup-name check in the endpoint builder.
   */
  protected void validate() throws DaoException {
    if (mTalkgroup==null || mTalkgroup.getName()==null) {
      throw new DaoException("Missing Primary key: 'talkgroupName' for type Talkgroup");
    }
  }
  
}
