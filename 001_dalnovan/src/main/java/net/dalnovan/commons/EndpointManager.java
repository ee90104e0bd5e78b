package net.dalnovan.commons;

import java.util.List;

import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.NodeType;
import net.dalnovan.commons.listeners.EndpointListener;
import net.dalnovan.commons.session.EndpointException;

public interface EndpointManager {

	/**
	 * Return the all endpoints available to the authenticated user sorted using the optionally
	 * specified EndpointOrderBy method unless NAME_ASC is used as the default.
	 * 
	 * @param filter
	 * 			optional attribute filter used to search
	 * 		   supports name, id, hardwareid, agencyId or location
	 * 
	 * @param orderBy
	 * 			ENDPOINT_NAME or ENDPOINT_ALIAS or PRIORITY
	 */
	List<Endpoint> getAllEndpoints(EndpointFilter filter, EndpointOrderBy orderBy)
			throws EndpointException;

	/**
	 * Return the endpoint with the specified id.
	 */
	Endpoint getEndpointById(String endpointId) throws EndpointException;

	/**
	 * Return all endpoints available to the authenticated user.
	 */
	List<Endpoint> getAllEndpoints() throws EndpointException;

	/**
	 * Return all agencies and their children up the resource hierarchy that the authenticated user has access to,
	 * using the optionally specified EndpointFilter and EndpointOrderBy methods,
	 * unless there is no filter and only a name filter, in which case the default is to do a case-sensitive name search,
	 * or there is no orderBy, in which case the default name sort is ascending
	 * 
	 * @param filter
	 * 			optional attribute filter used to search for agencies
	 * 		   supports name, id, hardwareid, agencyId or location 
	 * 
	 * @param orderBy
	 * 			AGENCY_NAME_ASC or ENDPOINT_DESC
	 */
	List<NavigationNode> getAllAgencies(EndpointFilter filter, EndpointOrderBy orderBy)
			throws EndpointException;
	
	/**
	 * Return all agencies and their children up the resource hierarchy that the authenticated user has access to.
	 */
	List<NavigationNode> getAllAgencies() throws EndpointException;

	/**
	 * Return all agencies and their parent agencies that match all included filters and no excluded filters.
	 * 
	 * @param included
	 * 			optional list of filter values to include matches for.
	 * 		   supports name, id, hardwareid, agencyId or location
	 * @param excluded
	 * 			optional list of filter values to exclude matches for.
	 * 		   supports name, id, hardwareid, agencyId or location
	 * @param orderBy
	 * 			order by either agency or endpoint name asc or desc.
	 */
	List<NavigationNode> advancedSearchAgencies(List<String> included, List<String> excluded, EndpointOrderBy orderBy) 
			throws EndpointException;

	/**
	 * Return all endpoints that match all included filters and no excluded filters, and belong to the passed agencyId
	 * 
	 * @param agencyId
	 * 			parent agency id
	 * @param included
	 * 			optional list of filter values to include matches for.
	 * 		   supports name, id, hardwareid, agencyId or location
	 * @param excluded
	 * 			optional list of filter values to exclude matches for.
	 * 		    supports name, id, hardwareid, agencyId or location
	 * @param orderBy
	 * 			order by either agency or endpoint name asc or desc.
	 */
	List<Endpoint> advancedSearchEndpointsInAgency(String agencyId, List<String> included, List<String> excluded, EndpointOrderBy orderBy)
			throws EndpointException;
	
	/**
	 * Return the endpoints of the specified endpoint type that the authenticated user's account is authorized to view.
	 */
	List<Endpoint> getAllEndpointsByType(Endpoint.Type epType)
			throws EndpointException;
	
	/**
	 * Return the endpoints of the specified endpoint type with the specified filters, sorted by the specfied order that 
	 * the authenticated user's account is authorized to view, optional default if not specified is alphabetical sort by name
	 * 
	 * @param epType
	 * 			endpoint type to search for - required
	 * 
	 * @param filter
	 * 			optional attribute filter used to search for agencies
	 * 		    supports name, id, hardwareid, agencyId or location 
	 * 
	 * @param orderBy
	 * 			ENDPOINT_NAME or ENDPOINT_ALIAS or PRIORITY or ENDPOINT_MOBILE
	 */
	List<Endpoint> getAllEndpointsByType(Endpoint.Type epType, EndpointFilter filter, EndpointOrderBy orderBy)
			throws EndpointException;

	/**
	 * Return all agencies which contain the specified endpoint type and their children up the resource hierarchy
	 * that the authenticated user has access to.
	 * 
	 * @param epType
	 * 			EndpointOrderBy.ENDPOINT_LOC_ID is NOT supported
	 */
	List<NavigationNode> getAllAgenciesWithType(Endpoint.Type epType,EndpointFilter filter, EndpointOrderBy orderBy) 
			throws EndpointException;
	
	/**
	 * Return all agencies which contain the specified endpoint type and their children up the resource hierarchy
	 * that the authenticated user has access to.
	 */
	List<NavigationNode> getAllAgenciesWithType(Endpoint.Type epType) throws EndpointException;

	/**
	 * Return all endpoints that belong to the passed agency id.  
	 * The endpoints are sorted alphabetically by location and 
	 * then by name within the same location, sorted using response as secondary order.
	 * 
	 * @param agencyId
	 * 			parent agency id
	 * @param filter
	 * 			optional attribute filter used to search
	 * 		   supports name, id, hardwareid, agencyId or location
	 * @param orderBy
	 * 			if nothing is set and filter is set on name, alias, priority, mobile, location id then response is used to order data
	 * 				otherwise 
	 * 			order by name, priority is only available if the talkgroup view contains priority information
	 */
	List<Endpoint> getEndpointsInAgency(String agencyId, EndpointFilter filter, EndpointOrderBy orderBy) 
			throws EndpointException;
	
	/**
	 * Return all endpoints that belong to the passed agency id. 
	 * The endpoints are sorted alphabetically by location and 
	 * then by name within the same location.
	 * 
	 * @param agencyId
	 * 			parent agency id
	 */
	List<Endpoint> getEndpointsInAgency(String agencyId) throws EndpointException;
	
	/**
	 * Return the endpoints of the specified endpoint type belonging to the passed agency id. 
	 * The endpoints are sorted alphabetically by location and 
	 * then by name within the same location, sorted using response as secondary order.
	 * 
	 * @param agencyId
	 * 			parent agency id
	 * @param epType
	 * 			EndpointOrderBy.ENDPOINT_LOC_ID is NOT supported
	 * @param filter
	 * 			optional attribute filter used to search
	 * 		   supports name, id, hardwareid, agencyId or location
	 * @param orderBy
	 * 			if nothing is set and filter is set then response is used to order data
	 * 			otherwise 
	 * 			order by name, priority is only available if the talkgroup view contains priority information
	 */
	List<Endpoint> getEndpointsInAgencyWithType(String agencyId, Endpoint.Type epType, 
			EndpointFilter filter, EndpointOrderBy orderBy) throws EndpointException;
	
	/**
	 * Return the endpoints of the specified type belonging to the passed agency id. 
	 * The endpoints returned are ordered by type, then by location, then
	 * finally by name alphabetically.
	 * 
	 * @param agencyId
	 * 			parent agency id
	 * @param epType
	 * 			Speaker, Radio, IPPhone, GCS, VPN
	 */
	List<Endpoint> getEndpointsInAgencyWithType(String agencyId, Endpoint.Type epType) 
			throws EndpointException;
	
	/**
	 * Return the agencies to be placed in a navigation node tree one level down.  
	 * 
	 * @param parentNodeId
	 * 			parent agency id
	 * @param childNodeType
	 * 			AGENCY or ENDPOINT
	 */
	List<NavigationNode> getHierarchyLevel(int parentNodeId, NodeType childNodeType)
			throws EndpointException;
	
	/**
	 * Attach an endpoint callback to this EndpointManager.
	 */
	void addEndpointCallback(EndpointListener listener);
	
	/**
	 * Remove the endpoint callback from this EndpointManager. 
	 */
	void removeEndpointCallback(EndpointListener listener);
}
