/*
 * A Database that stores nothing. Each worker getter returns the same EmptyDatabaseWorker, the
 * connection and lifecycle methods do nothing, and the connection always reports as open.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.DatabaseConnection;
import net.dalnovan.commons.dao.worker.EmptyDatabaseWorker;
import net.dalnovan.commons.data.EndpointDatabaseWorker;
import net.dalnovan.commons.data.IncidentDatabaseWorker;
import net.dalnovan.commons.data.TalkgroupDatabaseWorker;

public class EventOnlyDatabaseImpl implements Database {

	
	/**
	 * A single static instance serves as the endpoint, incident and talkgroup worker for every
	 * instance of this class.
	 */
	private static final EmptyDatabaseWorker WORKER = new EmptyDatabaseWorker();

	
	/**
	 * The connection is ignored, so nothing needs to be set before the workers are used.
	 */
	@Override
	public void setDatabaseConnection(DatabaseConnection connection) {

	}

	@Override
	public EndpointDatabaseWorker getEndpointDatabaseWorker() {
		return WORKER;
	}

	@Override
	public IncidentDatabaseWorker getIncidentDatabaseWorker() {
		return WORKER;
	}

	@Override
	public TalkgroupDatabaseWorker getTalkgroupDatabaseWorker() {
		return WORKER;
	}

	@Override
	public void init() throws DaoException {

	}

	@Override
	public void close() {

	}

	/**
	 * Returning false means any caller that checks the connection before use goes ahead.
	 */
	@Override
	public boolean isConnectionClosed() {
		return false;
	}

	@Override
	public void dropTempTables() throws DaoException {

	}

	@Override
	public void dropTable(String table) throws DaoException {

	}

	@Override
	public void updateExecute(String command) throws DaoException {

	}

}
