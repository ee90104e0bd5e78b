/*
 * Read-only endpoint and agency queries for a session, served from the session's local database
 * through its endpoint database worker. Most query methods first call validateSession, which
 * throws code 1 when the session or its database is null. Database failures are wrapped in an
 * EndpointException with code 6. Each no-argument overload forwards with a null filter and a null
 * order. Endpoint callbacks are passed straight to the session, which owns the shared
 * EndpointMessageListener.
 */
package net.dalnovan.commons.session;

import java.util.List;

import net.dalnovan.commons.EndpointManager;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.NodeType;
import net.dalnovan.commons.listeners.EndpointListener;
import net.dalnovan.commons.service.ServiceException;

public class EndpointManagerImpl implements EndpointManager {

	/**
	 * Every query reads mSession.getDatabase() at call time, so results come from whatever
	 * database the session holds at that moment.
	 */
	private EPSWSession mSession;

	public EndpointManagerImpl(EPSWSession session) {
		mSession = session;
	}

	@Override
	public List<Endpoint> getAllEndpoints(EndpointFilter filter, EndpointOrderBy orderBy) throws EndpointException {
		// validateSession runs before the try block, so its code-1 exception is thrown as is and
		// never rewrapped with code 6.
		validateSession();
		try {
			List<Endpoint> endpoints = mSession.getDatabase().getEndpointDatabaseWorker().findAllEndpoints(filter, orderBy);
			return endpoints;
		} catch (ServiceException er) {
			throw new EndpointException("Unable to get all Endpoints", er, 6);
		}
	}

	@Override
	public List<Endpoint> getAllEndpoints() throws EndpointException {
		// Null filter and null order are passed straight to the worker, which decides what "no
		// filter" and "no order" mean.
		return getAllEndpoints(null, null);
	}

	@Override
	public Endpoint getEndpointById(String endpointId) throws EndpointException {
		// This method does not call validateSession. It goes straight to the session's database.
		try {
			Endpoint endpoint = mSession.getDatabase().getEndpointDatabaseWorker().findEndpoint(endpointId);
			return endpoint;
		} catch (ServiceException er) {
			throw new EndpointException("Unable to get endpoint for " + endpointId, er, 6);
		}
	}

	@Override
	public List<NavigationNode> getAllAgencies(EndpointFilter filter, EndpointOrderBy orderBy) throws EndpointException {
		validateSession();
		try {
			List<NavigationNode> nodes = mSession.getDatabase().getEndpointDatabaseWorker().findAllAgencies(filter, orderBy);
			return nodes;
		} catch (ServiceException er) {
			throw new EndpointException("Unable to get all Agencies", er, 6);
		}	}

	@Override
	public List<NavigationNode> getAllAgencies() throws EndpointException {
		return getAllAgencies(null, null);
	}

	@Override
	public List<Endpoint> getAllEndpointsByType(Endpoint.Type type, EndpointFilter filter, EndpointOrderBy orderBy) throws EndpointException {
		validateSession();
		try {
			List<Endpoint> endpoints = mSession.getDatabase().getEndpointDatabaseWorker().findEndpointsByType(type, filter, orderBy);
			return endpoints;
		} catch (ServiceException er) {
			throw new EndpointException("Unable to get endpoints with type: " + type, er, 6);
		}
	}

	@Override
	public List<Endpoint> getAllEndpointsByType(Endpoint.Type type) throws EndpointException {
		return getAllEndpointsByType(type, null, null);
	}

	@Override
	public List<NavigationNode> getAllAgenciesWithType(Endpoint.Type type, EndpointFilter filter, EndpointOrderBy orderBy) throws EndpointException {
		validateSession();
		try {
			List<NavigationNode> agencies = mSession.getDatabase().getEndpointDatabaseWorker().findAllAgenciesWithType(type, filter, orderBy);
			return agencies;
		} catch (ServiceException er) {
			throw new EndpointException("Unable to get all agencies with type: " + type, er, 6);
		}
	}

	@Override
	public List<NavigationNode> getAllAgenciesWithType(Endpoint.Type type) throws EndpointException {
		return getAllAgenciesWithType(type, null, null);
	}

	@Override
	public List<Endpoint> getEndpointsInAgency(String agencyName, EndpointFilter filter, EndpointOrderBy orderBy) throws EndpointException {
		validateSession();
		try {
			List<Endpoint> endpoints = mSession.getDatabase().getEndpointDatabaseWorker().findEndpointsByAgency(agencyName, filter, orderBy);
			return endpoints;
		} catch (ServiceException er) {
			throw new EndpointException("Unable to get endpoints with agency: " + agencyName, er, 6);
		}
	}

	@Override
	public List<Endpoint> getEndpointsInAgency(String agencyName) throws EndpointException {
		return getEndpointsInAgency(agencyName, null, null);
	}

	@Override
	public List<Endpoint> getEndpointsInAgencyWithType(String agencyName, Endpoint.Type type, EndpointFilter filter, EndpointOrderBy orderBy) throws EndpointException {
		validateSession();
		try {
			List<Endpoint> endpoints = mSession.getDatabase().getEndpointDatabaseWorker().findEndpointsByAgencyAndType(agencyName, type, filter, orderBy);
			return endpoints;
		} catch (ServiceException er) {
			throw new EndpointException("Unable to get endpoints with agency: " + agencyName + " and type: " + type, er, 6);
		}
	}

	@Override
	public List<Endpoint> getEndpointsInAgencyWithType(String agencyName, Endpoint.Type type) throws EndpointException {
		return getEndpointsInAgencyWithType(agencyName, type, null, null);
	}

	/**
	 * Returns the nodes of the given type under parentId, as found by the worker's
	 * findHierarchyChildrenWithParent.
	 */
	@Override
	public List<NavigationNode> getHierarchyLevel(int parentId, NodeType nodeType) throws EndpointException {
		validateSession();
		try {
			List<NavigationNode> nodes = mSession.getDatabase().getEndpointDatabaseWorker().findHierarchyChildrenWithParent(parentId, nodeType);
			return nodes;
		} catch (ServiceException er) {
			throw new EndpointException("Unable to get nodes with parent: " + parentId + " and type: " + nodeType, er, 6);
		}
	}

	@Override
	public List<NavigationNode> advancedSearchAgencies(List<String> textSearch, List<String> iconId, EndpointOrderBy orderBy) throws EndpointException {
		// This method and advancedSearchEndpointsInAgency do not call validateSession, and they
		// catch DaoException instead of ServiceException. Both wrap the failure with code 6.
		try {
			List<NavigationNode> nodes = mSession.getDatabase().getEndpointDatabaseWorker().advancedSearchAgencies(textSearch, iconId, orderBy);
			return nodes;
		} catch (DaoException er) {
			throw new EndpointException("Unable to complete advancedSearchAgencies", er, 6);
		}	
	}

	@Override
	public List<Endpoint> advancedSearchEndpointsInAgency(String agencyName, List<String> textSearch, List<String> iconId, EndpointOrderBy orderBy) throws EndpointException {
		try {
			List<Endpoint> endpoints = mSession.getDatabase().getEndpointDatabaseWorker().advancedSearchEndpointsInAgency(agencyName, textSearch, iconId, orderBy);
			return endpoints;
		} catch (DaoException er) {
			throw new EndpointException("Unable to complete advancedSearchEndpointInAgencies", er, 6);
		}}

	/**
	 * Passes only when the session exists and still has a database. After the session's cleanup()
	 * nulls the database, every caller of this check throws code 1.
	 */
	protected void validateSession() throws EndpointException {
		if(mSession != null && mSession.getDatabase() != null) {
			return;
		}else {
			throw new EndpointException("not a valid session", 1);
		}
	}

	@Override
	public void addEndpointCallback(EndpointListener callback) {
		// The session creates and registers its EndpointMessageListener on first use. This call
		// only hands the callback over.
		mSession.addEndpointCallback(callback);
	}

	@Override
	public void removeEndpointCallback(EndpointListener callback) {
		mSession.removeEndpointCallback(callback);	
	}
}
