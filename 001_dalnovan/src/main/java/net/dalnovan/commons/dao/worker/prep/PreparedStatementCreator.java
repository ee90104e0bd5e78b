package net.dalnovan.commons.dao.worker.prep;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;

/**
 * Interface implemented by classes that supply prepared statements for crud operations of beans
 * that are persisted
 */
public interface PreparedStatementCreator {

  public static final String QUESTION = " ? ";
  /**
   * Separator placed before each optional SET fragment that follows the timestamp one.
   */
  public static final String COMMA = ", ";
  /**
   * Opens every update's SET clause. Its surrounding spaces let it follow a table name directly.
   */
  public static final String SET = " SET ";

  public abstract PreparedStatement create(HSQLSchema schema) throws SQLException, DaoException;

  public abstract PreparedStatement update(HSQLSchema schema) throws SQLException, DaoException;

  public abstract PreparedStatement delete(HSQLSchema schema) throws SQLException, DaoException;

}
