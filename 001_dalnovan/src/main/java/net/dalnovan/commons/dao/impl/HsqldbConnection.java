/*
 * Opens a JDBC connection to an in-memory HSQLDB database whose name is built from the given
 * string, after loading the HSQLDB driver class.
 */
package net.dalnovan.commons.dao.impl;

import java.sql.Connection;
import java.sql.DriverManager;

import net.dalnovan.commons.dao.DatabaseConnection;

public class HsqldbConnection implements DatabaseConnection {
	private Connection mConnection;

	public HsqldbConnection(String userNameOrDb) throws Exception {
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		init(userNameOrDb);
	}

	private void init(String userNameOrDb) throws Exception {
		// The string is used as both the database suffix and the user, with an empty password. For
		// "ops" the URL is "jdbc:hsqldb:mem:edgeops:", so different strings give separate
		// in-memory databases.
		mConnection = DriverManager.getConnection("jdbc:hsqldb:mem:edge"
				+ userNameOrDb + ":", userNameOrDb, "");
	}

	public Connection getConnection() {
		return mConnection;
	}


}
