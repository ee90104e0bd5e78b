/*
 * Supplies the JDBC Connection that a Database implementation works through.
 */
package net.dalnovan.commons.dao;

import java.sql.Connection;

public interface DatabaseConnection {
    Connection getConnection();
}
