/*
 * Implements the HSQLDB-backed database on a connection supplied through setDatabaseConnection,
 * which must be set before any other call. init has the workers drop and then recreate their
 * tables. updateExecute and getPreparedStatement first check that the connection is open. close
 * sends SHUTDOWN and then closes the JDBC connection.
 */
package net.dalnovan.commons.dao.impl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.DatabaseConnection;
import net.dalnovan.commons.dao.worker.EndpointDatabaseWorkerImpl;
import net.dalnovan.commons.dao.worker.IncidentDatabaseWorkerImpl;
import net.dalnovan.commons.dao.worker.TalkgroupDatabaseWorkerImpl;
import net.dalnovan.commons.data.EndpointDatabaseWorker;
import net.dalnovan.commons.data.IncidentDatabaseWorker;
import net.dalnovan.commons.data.TalkgroupDatabaseWorker;
import net.dalnovan.commons.util.InputOutputImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JavaDatabaseImpl implements HSQLSchema {
	private final static Log LOG = LogFactory.getLog(JavaDatabaseImpl.class);
	/**
	 * Stays null until setDatabaseConnection is called; while it is null, isConnectionClosed
	 * reports true and validate throws.
	 */
	private DatabaseConnection mConn;

	public void init() throws DaoException {
		EndpointDatabaseWorker endpointDatabaseWorker = new EndpointDatabaseWorkerImpl(
				this);
		IncidentDatabaseWorker incidentDatabaseWorker = new IncidentDatabaseWorkerImpl(this);
		TalkgroupDatabaseWorker talkgroupDatabaseWorker = new TalkgroupDatabaseWorkerImpl(
				this);
		// Every table is dropped before any is created, so each init starts with empty tables.
		incidentDatabaseWorker.cleanUpIncidentTables();
		endpointDatabaseWorker.cleanUpEndpointTables();
		talkgroupDatabaseWorker.cleanUpTalkgroupTables();
		incidentDatabaseWorker.createIncidentTables();
		endpointDatabaseWorker.createEndpointTables();
		talkgroupDatabaseWorker.createTalkgroupTables();

	}

	/**
	 * A failed SHUTDOWN is ignored so that the JDBC connection is still closed afterwards.
	 */
	public void close() {
		try {
			updateExecute("SHUTDOWN");
		} catch (DaoException e) {
		}
		if (mConn != null) {
			new InputOutputImpl().close(mConn.getConnection());
		}
	}

	/**
	 * Reports closed when there is no connection, when it is already closed, or when checking it
	 * throws SQLException; in that last case the error is logged.
	 */
	public boolean isConnectionClosed() {
		boolean closed = true;
		try {
			if (mConn != null && mConn.getConnection() != null
					&& !mConn.getConnection().isClosed()) {
				closed = false;
			}
		} catch (SQLException e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("Failed to check if database connection is closed: '"
						+ e);
			}
		}
		return closed;
	}

	public void dropTempTables() throws DaoException {
		dropTable(DatabaseSchema.TABLE_ENDPOINTS);
		dropTable(DatabaseSchema.TABLE_ENDPOINT_HIERARCHY);
	}


	public void setDatabaseConnection(DatabaseConnection connection) {
		mConn = connection;
	}


	/**
	 * Each call returns a new worker bound to this database; the workers share only this object.
	 */
	public EndpointDatabaseWorker getEndpointDatabaseWorker() {
		return new EndpointDatabaseWorkerImpl(this);
	}


	public IncidentDatabaseWorker getIncidentDatabaseWorker() {
		return new IncidentDatabaseWorkerImpl(this);
	}


	public TalkgroupDatabaseWorker getTalkgroupDatabaseWorker() {
		return new TalkgroupDatabaseWorkerImpl(this);
	}

	/**
	 * The statement is closed on both the success and the failure path. If closing it fails after
	 * an SQL error, the inner catch still wraps the original error er, not the close error.
	 */
	public void updateExecute(String command) throws DaoException {
		validate();
		Statement statement = null;
		try {
			statement = mConn.getConnection().createStatement();
			statement.executeUpdate(command);
			close(statement);
		} catch (SQLException er) {
			try {
				close(statement);
				if (LOG.isErrorEnabled()) {
					LOG.error("updateExecute: '" + command + "' ", er);
				}
				throw new DaoException(er);
			} catch (SQLException e) {
				throw new DaoException(er);
			}

		}
	}

	public void dropTable(String table) throws DaoException {
		updateExecute(DatabaseSchema.DROP_TABLE_COMMAND + table);
	}

	/**
	 * Called at the start of every SQL entry point, so no statement is attempted on a missing or
	 * closed connection.
	 */
	private void validate() throws DaoException {
		if (isConnectionClosed()) {
			throw new DaoException(
					"Database connection is not valid cannot initialize database connection.");
		}
	}

	protected void close(Statement statement) throws SQLException {
		if (statement != null) {
			statement.close();
		}
	}

	public String version() {
		return HSQL_DATABASE_VERSION;
	}

	/**
	 * The statement is returned open; the caller must close it.
	 */
	public PreparedStatement getPreparedStatement(String command)
			throws DaoException {
		validate();
		PreparedStatement statement = null;
		try {
			statement = mConn.getConnection().prepareStatement(command);
		} catch (SQLException er) {
			throw new DaoException(er);
		}
		return statement;
		
	}

}
