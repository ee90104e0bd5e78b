/*
 * Reads and writes endpoint records in an HSQL database through an HSQLSchema, which supplies
 * prepared statements and runs DDL. Query methods build SQL text from a fixed clause plus filter,
 * search and ordering fragments from inherited helpers. They bind their own parameters first, then
 * fill the fragment's parameters from the next free index, and map each row into Endpoint or
 * NavigationNode objects. Writes keep the endpoints table, the endpoint_hierarchy table and
 * incident_members in step by endpointId. Every failure is wrapped in a DaoException.
 */
package net.dalnovan.commons.dao.worker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.dao.worker.prep.EndpointPreparedStatement;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.EndpointDatabaseWorker;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.NavigationNodeImpl;
import net.dalnovan.commons.data.NodeType;

/**
 * The criteria builders, closeSet and recordExists are inherited helpers. The same HSQLSchema
 * instance serves every call on this worker.
 */
public class EndpointDatabaseWorkerImpl extends BaseDatabaseWorker implements EndpointDatabaseWorker {
	/**
	 * Set once by the constructor. Every query, update and DDL call below goes through it, and it
	 * is passed on to each HierarchyDatabaseWorker created here.
	 */
	private HSQLSchema mHSQLSchema;

	public EndpointDatabaseWorkerImpl(HSQLSchema hSQLSchema) {
		mHSQLSchema = hSQLSchema;

	}

	/**
	 * Maps the row the cursor currently points at, so the caller must already have called next().
	 * Columns are read by name, so the column order of the SELECT does not matter. secured and
	 * controllable are VARCHAR in the schema and are read with getBoolean, so the driver converts
	 * the stored text.
	 */
	protected static Endpoint createEndpointFromSet(HSQLSchema hsqlSchema, ResultSet set) throws SQLException,
			DaoException {
		Endpoint endpoint = new Endpoint();
		endpoint.setAgency(set.getString("agency"));
		endpoint.setCapability(set.getString("capability"));
		endpoint.setCommunityNameList(set.getString("comm_name_list"));
		endpoint.setControllable(set.getBoolean("controllable"));
		endpoint.setEndpointId(set.getString("endpointId"));
		endpoint.setGroupId(set.getString("group_id"));
		endpoint.setGroupName(set.getString("group_name"));
		// Must come after setEndpointId, because readHierarchy is keyed on
		// endpoint.getEndpointId(). A new HierarchyDatabaseWorker runs a hierarchy read for every
		// mapped row, so a result of N rows costs N further queries.
		endpoint.setHierarchy(new HierarchyDatabaseWorker(hsqlSchema).readHierarchy(endpoint.getEndpointId()));
		endpoint.setIconIndex(set.getString("iconIndex"));
		endpoint.setName(set.getString("endpoint_name"));
		endpoint.setLocation(set.getString("location"));
		endpoint.setSecured(set.getBoolean("secured"));
		// Status and type are stored as text and turned back into enum values through their
		// getValue lookups.
		endpoint.setStatus(Endpoint.Status.getValue(set.getString("status")));
		endpoint.setType(Endpoint.Type.getValue(set.getString("type")));
		endpoint.setDoNotDisturb(set.getString("do_not_disturb"));
		return endpoint;
	}

	@Override
	public void cleanUpEndpointTables() throws DaoException {
		// Drops both tables. createEndpointTables has to run again before any other method here
		// can query them.
		mHSQLSchema.dropTable("endpoints");
		mHSQLSchema.dropTable("endpoint_hierarchy");
	}

	@Override
	public void createEndpointTables() throws DaoException {
		// "if not exists" makes repeated calls harmless. Apart from the identity id and the
		// timestamp, every column is VARCHAR(1000), including the flag columns.
		mHSQLSchema
				.updateExecute("create table if not exists endpoints(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, id INTEGER IDENTITY PRIMARY KEY, endpointId VARCHAR(1000), endpoint_name VARCHAR(1000), agency VARCHAR(1000), status VARCHAR(1000), iconIndex VARCHAR(1000), secured VARCHAR(1000), controllable VARCHAR(1000), type VARCHAR(1000), capability VARCHAR(1000), group_id VARCHAR(1000), group_name VARCHAR(1000), location VARCHAR(1000), do_not_disturb VARCHAR(1000), talkgroup_enabled VARCHAR(1000), comm_name_list VARCHAR(1000) );");
		// parent_id defaults to -1 when a row is inserted without one. Level 0 is what
		// findHierarchyChildrenWithParent treats as the top of the tree.
		mHSQLSchema
				.updateExecute("create table if not exists endpoint_hierarchy(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, id INTEGER IDENTITY PRIMARY KEY, endpointId VARCHAR(1000), parent_id INTEGER DEFAULT -1, level INTEGER,label VARCHAR(1000),  );");
	}

	/**
	 * Get children of given navigation node.
	 * 
	 * @param parentId
	 *            the nodeId in the hierarchy that we want to find all children
	 *            for; a negative value selects the top level.
	 * @param nodeType
	 *            the {@link NodeType} that we want to search for in the
	 *            hierarchy tree.
	 * @return a list of all the children of the given navigation node.
	 * @throws DaoException
	 *             if the hierarchy could not be read.
	 */
	@Override
	public List<NavigationNode> findHierarchyChildrenWithParent(int parentId, NodeType nodeType) throws DaoException {
		List<NavigationNode> nodes = new ArrayList<NavigationNode>();
		ResultSet set = null;
		try {
			PreparedStatement preparedStatement;
			// A negative parentId does not match on parent_id. It selects every level-0 row
			// instead. Example: parentId -1 binds 0 and returns the top-level nodes, whatever
			// parent_id they store.
			if (parentId < 0) {
				// The LEFT JOIN keeps hierarchy rows that have no matching endpoint, and the
				// endpoints columns of such rows read as null. The two branches list the tables in
				// a different order, which is harmless because columns are read by name.
				preparedStatement = mHSQLSchema
						.getPreparedStatement("SELECT endpoints.*, endpoint_hierarchy.* FROM endpoint_hierarchy LEFT JOIN endpoints ON endpoint_hierarchy.endpointId=endpoints.endpointId WHERE endpoint_hierarchy.level = ? ");
				preparedStatement.setInt(1, 0);
			} else {
				preparedStatement = mHSQLSchema
						.getPreparedStatement("SELECT endpoint_hierarchy.*, endpoints.* FROM endpoint_hierarchy LEFT JOIN endpoints ON endpoint_hierarchy.endpointId=endpoints.endpointId WHERE endpoint_hierarchy.parent_id = ? ");
				preparedStatement.setInt(1, parentId);
			}

			set = preparedStatement.executeQuery();
			while (set.next()) {
				// Qualified because both joined tables have an id column.
				int id = set.getInt("endpoint_hierarchy.id");
				// We need to check if the parent has children of type we are
				// looking for.
				if (new HierarchyDatabaseWorker(mHSQLSchema).parentHasChildrenOfType(id, nodeType)) {
					NavigationNodeImpl node = new NavigationNodeImpl();
					node.setLabel(set.getString("label"));
					node.setEndpointId(set.getString("endpointId"));
					node.setId(id);
					// iconIndex is VARCHAR but read as an int. For a hierarchy row with no joined
					// endpoint, the null value reads as 0.
					node.setIconResourceId(set.getInt("iconIndex"));
					node.setControllable(set.getBoolean("controllable"));
					node.setParentId(set.getInt("parent_id"));
					node.setSecured(set.getBoolean("secured"));
					node.setStatus(set.getString("status"));
					// A null endpointId makes the node NAV. Otherwise the endpoint's type text is
					// compared with IWS, ignoring case, and anything else becomes CHAN. Example:
					// endpointId "e1" with type "iws" gives IWS, and type "CHANNEL" gives CHAN.
					node.setType(set.getString("endpointId") != null ? (set.getString("type").equalsIgnoreCase(
							Endpoint.Type.IWS.toString()) ? NodeType.IWS : NodeType.CHAN) : NodeType.NAV);
					nodes.add(node);
				}
			}
			set.close();
			preparedStatement.close();
			return nodes;
		} catch (Exception er) {
			closeSet(set);
			throw new DaoException("Undable to find hierarchy for parentId: " + parentId, er);
		}
	}

	/**
	 * This method finds endpoints only associated with the agency.
	 * 
	 * @param agency
	 *            the agency that we want to find all endpoints for. The agency
	 *            name is also a navigation node name as well.
	 * @return a list of endpoints associated with agency.
	 * @throws DaoException
	 *             if the endpoints could not be read.
	 */
	@Override
	public List<Endpoint> findEndpointsByAgency(String agency, EndpointFilter filter, EndpointOrderBy orderBy)
			throws DaoException {
		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		ResultSet set = null;
		String search = "";

		// The fixed WHERE clause already exists, so the filter fragment is joined with AND. A null
		// filter or an empty filter list adds no condition.
		if (filter != null && filter.getFilters().size() > 0) {
			search = " AND " + buildSearchCritera(filter.getFilters());
		}

		try {
			PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement("SELECT * FROM endpoints WHERE agency = ? "
					+ search + buildOrderCriteria(orderBy));
			// The agency takes index 1, which is why the filter parameters start at index 2 below.
			preparedStatement.setString(1, agency);

			if (filter != null && filter.getFilters().size() > 0) {
				// The statement returned by fillSearchCriteria replaces the local one and is the
				// one that gets executed.
				preparedStatement = fillSearchCriteria(filter.getFilters(), preparedStatement, 2);
			}

			set = preparedStatement.executeQuery();
			while (set.next()) {
				endpoints.add(createEndpointFromSet(mHSQLSchema, set));
			}
			set.close();
			preparedStatement.close();
			return endpoints;
		} catch (Exception er) {
			closeSet(set);
			throw new DaoException("Couldn't find Endpoints with agency: " + agency, er);
		}
	}

	/**
	 * Same pattern as findEndpointsByAgency, with the type's string form bound at index 1. A null
	 * type fails inside the try and surfaces as a DaoException.
	 */
	@Override
	public List<Endpoint> findEndpointsByType(Endpoint.Type type, EndpointFilter filter, EndpointOrderBy orderBy)
			throws DaoException {
		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		ResultSet set = null;
		String search = "";

		if (filter != null && filter.getFilters().size() > 0) {
			search = " AND " + buildSearchCritera(filter.getFilters());
		}

		try {
			PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement("SELECT * FROM endpoints WHERE type = ? "
					+ search + buildOrderCriteria(orderBy));
			preparedStatement.setString(1, type.toString());

			if (filter != null && filter.getFilters().size() > 0) {
				preparedStatement = fillSearchCriteria(filter.getFilters(), preparedStatement, 2);
			}

			set = preparedStatement.executeQuery();
			while (set.next()) {
				endpoints.add(createEndpointFromSet(mHSQLSchema, set));
			}
			set.close();
			preparedStatement.close();
			return endpoints;
		} catch (Exception er) {
			closeSet(set);
			throw new DaoException("Couldn't find Endpoints with type: " + type, er);
		}
	}

	/**
	 * Agency and type take indexes 1 and 2, so the filter fragment's parameters start at 3.
	 */
	@Override
	public List<Endpoint> findEndpointsByAgencyAndType(String agency, Endpoint.Type type, EndpointFilter filter,
			EndpointOrderBy orderBy) throws DaoException {
		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		ResultSet set = null;
		String search = "";

		if (filter != null && filter.getFilters().size() > 0) {
			search = " AND " + buildSearchCritera(filter.getFilters());
		}

		try {
			PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement("SELECT * FROM endpoints WHERE agency = ? "
					+ " AND type = ? " + search + buildOrderCriteria(orderBy));
			preparedStatement.setString(1, agency);
			preparedStatement.setString(2, type.toString());

			if (filter != null && filter.getFilters().size() > 0) {
				preparedStatement = fillSearchCriteria(filter.getFilters(), preparedStatement, 3);
			}

			set = preparedStatement.executeQuery();
			while (set.next()) {
				endpoints.add(createEndpointFromSet(mHSQLSchema, set));
			}
			set.close();
			preparedStatement.close();
			return endpoints;
		} catch (Exception er) {
			closeSet(set);
			throw new DaoException("Couldn't find Endpoints with agency: " + agency + " and type: " + type, er);
		}
	}

	@Override
	public Endpoint findEndpoint(String endpointId) throws DaoException {
		Endpoint endpoint = null;
		ResultSet set = null;
		// Null and empty ids are rejected before any query runs, with the same message for both.
		if (endpointId == null || endpointId.isEmpty()) {
			throw new DaoException("EndpointId is null");
		}
		try {
			PreparedStatement preparedStatement = mHSQLSchema
					.getPreparedStatement("SELECT * FROM endpoints WHERE endpointId = ? ");
			preparedStatement.setString(1, endpointId);
			set = preparedStatement.executeQuery();
			// If several rows share the endpointId, the last one wins. If none match, the method
			// returns null rather than throwing.
			while (set.next()) {
				endpoint = createEndpointFromSet(mHSQLSchema, set);
			}
			set.close();
			preparedStatement.close();
			return endpoint;
		} catch (Exception er) {
			closeSet(set);
			throw new DaoException("Error could not find endpoint: " + endpointId, er);
		}
	}

	@Override
	public List<Endpoint> findAllEndpoints(EndpointFilter filters, EndpointOrderBy orderBy) throws DaoException {
		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		ResultSet set = null;
		String search = "";

		if (filters != null && filters.getFilters().size() > 0) {
			search = " WHERE " + buildSearchCritera(filters.getFilters());
		}
		try {
			PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement("SELECT * FROM endpoints" + search
					+ buildOrderCriteria(orderBy));

			if (filters != null && filters.getFilters().size() > 0) {
				preparedStatement = fillSearchCriteria(filters.getFilters(), preparedStatement, 1);
			}

			set = preparedStatement.executeQuery();
			while (set.next()) {
				endpoints.add(createEndpointFromSet(mHSQLSchema, set));
			}
			set.close();
			preparedStatement.close();
			return endpoints;
		} catch (Exception er) {
			closeSet(set);
			throw new DaoException("Couldn't find all endpoints", er);
		}
	}

	@Override
	public void deleteEndpoint(Endpoint endpoint) throws DaoException {
		// Done before the try, so a null endpoint raises the validation message rather than the
		// generic delete error.
		validateEndpoint(endpoint);
		try {

			// delete endpoint from 'endpoints' table
			PreparedStatement preparedStatement = new EndpointPreparedStatement(endpoint).delete(mHSQLSchema);
			// The statement comes from EndpointPreparedStatement. The hierarchy rows and the
			// incident_members rows are then removed by the same endpointId.
			preparedStatement.executeUpdate();
			preparedStatement.close();

			// delete endpoint from 'endpoint_hierarchy' table
			new HierarchyDatabaseWorker(mHSQLSchema).removeEndpointHierarchy(endpoint.getEndpointId());

			// delete members from incidents
			preparedStatement = mHSQLSchema.getPreparedStatement("DELETE FROM incident_members WHERE endpointId = ?");
			preparedStatement.setString(1, endpoint.getEndpointId());
			preparedStatement.execute();

		} catch (Exception er) {
			throw new DaoException("Error deleting endpoint: " + endpoint.toString(), er);
		}
	}

	@Override
	public void updateEndpoint(Endpoint endpoint) throws DaoException {
		// Upsert keyed on endpointId: the row is inserted when no row has that id yet, and updated
		// otherwise.
		validateEndpoint(endpoint);
		try {
			PreparedStatement preparedStatement = null;

			// update/create endpoint in 'endpoints' table
			if (!recordEndpointExist(endpoint.getEndpointId())) {
				preparedStatement = new EndpointPreparedStatement(endpoint).create(mHSQLSchema);
				preparedStatement.executeUpdate();
				preparedStatement.close();
			} else {
				preparedStatement = new EndpointPreparedStatement(endpoint).update(mHSQLSchema);
				preparedStatement.executeUpdate();
				preparedStatement.close();
			}

			// update/create endpoint in 'endpoint_hierarchy' table
			new HierarchyDatabaseWorker(mHSQLSchema).updateEndpointHierarchy(endpoint);

		} catch (Exception er) {
			throw new DaoException("Error updating endpoint: " + endpoint.toString(), er);
		}
	}

	/**
	 * Gets all the distinct agencies from the endpoints associated with it.
	 */
	@Override
	public List<NavigationNode> findAllAgencies(EndpointFilter filter, EndpointOrderBy orderBy) throws DaoException {
		List<NavigationNode> nodes = new ArrayList<NavigationNode>();
		ResultSet set = null;
		String search = "";

		if (filter != null && filter.getFilters().size() > 0) {
			search = " WHERE " + buildSearchCritera(filter.getFilters());
		}
		try {
			String statement = "SELECT DISTINCT agency FROM endpoints" + search + buildOrderCriteria(orderBy);
			PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(statement);

			if (filter != null && filter.getFilters().size() > 0) {
				preparedStatement = fillSearchCriteria(filter.getFilters(), preparedStatement, 1);
			}

			set = preparedStatement.executeQuery();
			while (set.next()) {
				NavigationNodeImpl node = new NavigationNodeImpl();
				node.setLabel(set.getString("agency"));
				nodes.add(node);
			}
			set.close();
			preparedStatement.close();
			return nodes;
		} catch (Exception er) {
			closeSet(set);
			throw new DaoException("Error getting agencies", er);
		}
	}

	/**
	 * Like findAllAgencies, but restricted to one type bound at index 1. The filter is therefore
	 * joined with AND and filled from index 2.
	 */
	@Override
	public List<NavigationNode> findAllAgenciesWithType(Endpoint.Type type, EndpointFilter filter, EndpointOrderBy orderBy)
			throws DaoException {
		List<NavigationNode> agencies = new ArrayList<NavigationNode>();
		ResultSet set = null;
		String search = "";

		if (filter != null && filter.getFilters().size() > 0) {
			search = " AND " + buildSearchCritera(filter.getFilters());
		}

		try {
			String statement = "SELECT DISTINCT agency FROM endpoints WHERE type = ?" + search + buildOrderCriteria(orderBy);
			PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(statement);
			preparedStatement.setString(1, type.toString());
			
			if (filter != null && filter.getFilters().size() > 0) {
				preparedStatement = fillSearchCriteria(filter.getFilters(), preparedStatement, 2);
			}
			
			set = preparedStatement.executeQuery();
			while (set.next()) {
				NavigationNodeImpl node = new NavigationNodeImpl();
				node.setLabel(set.getString("agency"));
				agencies.add(node);
			}
			set.close();
			preparedStatement.close();
			return agencies;
		} catch (Exception er) {
			closeSet(set);
			throw new DaoException("Couldn't find agencies with type: " + type, er);
		}
	}

	/**
	 * The type is fixed to IWS. The classic search fragment follows "AND", so it must yield a
	 * condition, and its parameters are bound from index 2. With a single type selected, DISTINCT
	 * agency,type yields one row per agency.
	 */
	@Override
	public List<NavigationNode> advancedSearchAgencies(List<String> textSearch, List<String> iconId, EndpointOrderBy orderBy) throws DaoException {
		List<NavigationNode> agencies = new ArrayList<NavigationNode>();
		ResultSet set = null;
		
		try {
			String statement = "SELECT DISTINCT agency,type FROM endpoints WHERE type = ? AND " + buildClassicSearch(textSearch, iconId) + buildOrderCriteria(orderBy);
			PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(statement);
			preparedStatement.setString(1, Endpoint.Type.IWS.toString());
			preparedStatement = buildClassicSearchPreparedStatement(2, preparedStatement, textSearch, iconId);
			
			set = preparedStatement.executeQuery();
			while (set.next()) {
				NavigationNodeImpl node = new NavigationNodeImpl();
				node.setLabel(set.getString("agency"));
				agencies.add(node);
			}
			
			set.close();
			preparedStatement.close();
			return agencies;
		}
		catch(Exception er){
			closeSet(set);
			throw new DaoException("Couldn't find agencies with classic search", er);
		}
	}

	/**
	 * Binds IWS at index 1 and the agency name at index 2, then the classic search parameters from
	 * index 3. Each matching row is mapped to a full Endpoint, including its hierarchy read.
	 */
	@Override
	public List<Endpoint> advancedSearchEndpointsInAgency(String agencyName, List<String> textSearch, List<String> iconId, EndpointOrderBy orderBy) throws DaoException {
		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		ResultSet set = null;
		
		try {
			String statement = "SELECT * FROM endpoints WHERE type = ? AND agency = ? AND " + buildClassicSearch(textSearch, iconId) + buildOrderCriteria(orderBy);
			PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(statement);
			preparedStatement.setString(1, Endpoint.Type.IWS.toString());
			preparedStatement.setString(2, agencyName);
			preparedStatement = buildClassicSearchPreparedStatement(3, preparedStatement, textSearch, iconId);
			
			set = preparedStatement.executeQuery();
			while (set.next()) {
				endpoints.add(createEndpointFromSet(mHSQLSchema, set));
			}
			
			set.close();
			preparedStatement.close();
			return endpoints;
		}
		catch(Exception er){
			closeSet(set);
			throw new DaoException("Couldn't find endpoints with classic search", er);
		}
	}

	/**
	 * Rejects only a null endpoint. An endpoint with a null or empty id passes this check.
	 */
	protected void validateEndpoint(Endpoint endpoint) throws DaoException {
		if (endpoint == null) {
			throw new DaoException("Endpoint passed to database is null");
		}
	}

	/**
	 * Counts the rows with the given id. The inherited recordExists executes the statement and
	 * decides the boolean, and updateEndpoint uses that boolean to choose between insert and
	 * update.
	 */
	protected boolean recordEndpointExist(String id) throws Exception {
		String find = "SELECT count(*) as rowcount FROM endpoints WHERE endpointId=?";
		PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(find);
		preparedStatement.setString(1, id);
		return super.recordExists(preparedStatement);
	}

}
