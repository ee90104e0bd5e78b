/*
 * Defines endpoint storage: creating and clearing the endpoint tables, saving and deleting
 * endpoints, and queries by id, agency, type, hierarchy level or parent, and search terms. The
 * string constants assemble parameterised SQL whose ? placeholders the implementing class binds.
 * Every operation declares DaoException. The int/boolean conversions are inherited from
 * EdgeDatabaseWorker.
 */
package net.dalnovan.commons.data;

import java.util.List;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;

public interface EndpointDatabaseWorker extends EdgeDatabaseWorker {

	/**
	 * Each building block carries its own surrounding spaces, so the pieces join without extra
	 * padding.
	 */
	public static final String SELECT = "SELECT * FROM ";
	public static final String WHERE = " WHERE ";
	public static final String EQUALS_QUESTION = " = ? ";
	/**
	 * Expands to "SELECT * FROM endpoints WHERE endpointId = ? ", with a single placeholder for
	 * the id.
	 */
	public static final String HSQL_STATEMENT_FIND_ENDPOINT = SELECT + "endpoints" + WHERE + "endpointId" + EQUALS_QUESTION;
	public static final String HSQL_STATEMENT_FIND_BY_AGENCY = SELECT + "endpoints" + WHERE + "agency" + EQUALS_QUESTION;
	public static final String HSQL_STATEMENT_FIND_BY_TYPE = SELECT + "endpoints" + WHERE + "type" + EQUALS_QUESTION;
	/**
	 * Has two placeholders, bound in order: agency first, then type.
	 */
	public static final String HSQL_STATEMENT_FIND_BY_AGENCY_AND_TYPE = SELECT + "endpoints" + WHERE + "agency" + EQUALS_QUESTION + " AND " + "type" + EQUALS_QUESTION;
	/**
	 * The LEFT JOIN starts from endpoint_hierarchy, so a hierarchy row whose endpointId matches no
	 * endpoint is still returned, with the endpoint columns null. The single placeholder is the
	 * level.
	 */
	public static final String HSQL_STATEMENT_HIERARCHY_BY_LEVEL =
		"SELECT endpoints.*, endpoint_hierarchy.* " +
			"FROM endpoint_hierarchy " +
			"LEFT JOIN endpoints " +
			"ON endpoint_hierarchy.endpointId=endpoints.endpointId " +
			"WHERE endpoint_hierarchy.level = ? ";
	/**
	 * Uses the same join but filters on parent_id instead of level, and lists the hierarchy
	 * columns before the endpoint columns.
	 */
	public static final String HSQL_STATEMENT_HIERARCHY_BY_ID =
		"SELECT endpoint_hierarchy.*, endpoints.* " +
			"FROM endpoint_hierarchy " +
			"LEFT JOIN endpoints " +
			"ON endpoint_hierarchy.endpointId=endpoints.endpointId " +
			"WHERE endpoint_hierarchy.parent_id = ? ";
	/**
	 * Has no WHERE clause and no placeholder, so it returns every row of endpoints.
	 */
	public static final String HSQL_STATEMENT_ALL_ENDPOINTS = SELECT + "endpoints";

	void cleanUpEndpointTables() throws DaoException;

	void createEndpointTables() throws DaoException;

	void updateEndpoint(Endpoint endpoint) throws DaoException;

	void deleteEndpoint(Endpoint endpoint) throws DaoException;

	Endpoint findEndpoint(String endpointId) throws DaoException;

	List<NavigationNode> findHierarchyChildrenWithParent(int parentId, NodeType nodeType) throws DaoException;

	List<Endpoint> findEndpointsByAgency(String agency, EndpointFilter filter,
			EndpointOrderBy orderBy) throws DaoException;

	List<Endpoint> findEndpointsByType(Endpoint.Type type, EndpointFilter filter,
			EndpointOrderBy orderBy) throws DaoException;

	/**
	 * Takes both agency and type, which match the two placeholders of the agency-and-type
	 * statement.
	 */
	List<Endpoint> findEndpointsByAgencyAndType(String agency, Endpoint.Type type,
			EndpointFilter filter, EndpointOrderBy orderBy) throws DaoException;

	List<NavigationNode> findAllAgencies(EndpointFilter filter, EndpointOrderBy orderBy)
			throws DaoException;

	List<NavigationNode> findAllAgenciesWithType(Endpoint.Type type, EndpointFilter filter,
			EndpointOrderBy orderBy) throws DaoException;

	List<Endpoint> findAllEndpoints(EndpointFilter filter, EndpointOrderBy orderBy) throws DaoException;

	List<NavigationNode> advancedSearchAgencies(List<String> searchTerms,
			List<String> extraTerms, EndpointOrderBy orderBy) throws DaoException;

	/**
	 * Searches within a single agency given by privateId, while advancedSearchAgencies searches
	 * across agencies.
	 */
	List<Endpoint> advancedSearchEndpointsInAgency(String privateId,
			List<String> searchTerms, List<String> extraTerms, EndpointOrderBy orderBy)
			throws DaoException;

}
