package net.dalnovan.commons;

import java.util.List;

import net.dalnovan.commons.dao.BlockedEndpointOrderBy;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.TalkgroupEndpointOrderBy;
import net.dalnovan.commons.dao.TalkgroupOrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.commons.http.message.TalkgroupEndpoint;
import net.dalnovan.commons.session.SessionException;
import net.dalnovan.commons.session.TalkgroupCompletionListener;

/**
 * Talkgroup queries and membership changes for the user's endpoint. Queries return their lists
 * directly and report failure as DaoException. Each takes an order-by argument that decides the
 * sort. Changes such as create, delete, online or offline, add or remove member, unblock and
 * refresh return nothing. They report failure to start as SessionException, and their result
 * arrives through the TalkgroupCompletionListener passed in. So the state is not yet updated when
 * the call returns. Members can be removed either by TalkgroupEndpoint or by Endpoint; both
 * overloads target the same talkgroup membership. addMember also has an overload that takes an
 * Incident instead of a Talkgroup. The managed talkgroup list is kept in a cache, and
 * refreshManagedTalkgroups reloads it. takeAllAdhocOffline acts on every adhoc talkgroup the
 * endpoint owns and also ends any existing audio transmissions.
 */
@SuppressWarnings("unused")
public interface TalkgroupManager {

	/**
	 * Return the ad hoc talkgroups that the user's endpoint owns. Sort
	 * the talkgroups according to the specified talkgroup order by.
	 */
	List<Talkgroup> getAdhocTalkgroups(TalkgroupOrderBy orderBy) throws DaoException;

	/**
	 * Return the managed talkgroups for a user's endpoint.
	 * Sort the talkgroups according to the specified talkgroup order by.
	 * <br><b>NOTE:</b> A list of long lastCheckTime, active flag and lastNotifyTime
	 * is maintained for callback functionality.
	 */
	List<Talkgroup> getManagedTalkgroups(TalkgroupOrderBy orderBy) throws DaoException;

	/**
	 * Return a list of managed and adhoc talkgroups for an endpoint.
	 */
	List<Talkgroup> getAllTalkgroups(TalkgroupOrderBy orderBy) throws DaoException;

	/**
	 * Return the online agencies in the talkgroup.
	 */
	List<NavigationNode> getOnlineAgenciesInTalkgroup(Talkgroup talkgroup, TalkgroupEndpointOrderBy orderBy) 
			throws DaoException;

	/**
	 * Return the online endpoints in the talkgroup that match passed priority and endpoint type
	 */
	List<Endpoint> getOnlineEndpointsInTalkgroup(Talkgroup talkgroup, TalkgroupEndpointOrderBy orderBy)
			throws DaoException;

	/**
	 * Return the online endpoints in the talkgroup that belong to the passed agency id
	 * that match passed priority and endpoint type
	 */
	List<Endpoint> getOnlineEndpointsInAgencyInTalkgroup(Talkgroup talkgroup, String agencyId, TalkgroupEndpointOrderBy orderBy)
			throws DaoException;

	/**
	 * Return all endpoints in the talkgroup.
	 */
	List<Endpoint> getAllEndpointsInTalkgroup(Talkgroup talkgroup, TalkgroupEndpointOrderBy orderBy) 
			throws DaoException;
	
	/**
	 * Return all agencies in the talkgroup.
	 */
	List<NavigationNode> getAllAgenciesInTalkgroup(Talkgroup talkgroup, TalkgroupEndpointOrderBy orderBy)
			throws DaoException;

	/**
	 * Return all endpoints in the talkgroup that belong to the passed agency id.
	 */
	List<Endpoint> getAllEndpointsInAgencyInTalkgroup(Talkgroup talkgroup, String agencyId, TalkgroupEndpointOrderBy orderBy)
			throws DaoException;
	
	/**
	 * Create an empty adhoc talkgroup with no assigned members.
	 */
	void createAdhoc(String name, TalkgroupCompletionListener listener) 
			throws SessionException;

	/**
	 * Delete adhoc Talkgroup.
	 */
	void deleteAdhoc(Talkgroup adhoc, TalkgroupCompletionListener listener) 
			throws SessionException;

	/**
	 * Take all the endpoint's adhoc talkgroups offline and disconnect any
	 * existing audio transmissions if applicable.
	 */
	void takeAllAdhocOffline(TalkgroupCompletionListener listener) 
			throws SessionException;
	
	/**
	 * Take the specified adhoc offline.
	 */
	void takeAdhocOffline(Talkgroup adhoc, TalkgroupCompletionListener listener) 
			throws SessionException;
	
	/**
	 * Take the specified adhoc online.
	 */
	void takeAdhocOnline(Talkgroup adhoc, TalkgroupCompletionListener listener) 
			throws SessionException;
	
	/**
	 * Add the specified endpoint as a member of the talkgroup.
	 */
	void addMember(Endpoint ep, Talkgroup group, TalkgroupCompletionListener listener) 
			throws SessionException;
	
	/**
	 * Add the specified endpoint to an incident.
	 */
	void addMember(Endpoint ep, Incident incident, TalkgroupCompletionListener listener) 
			throws SessionException;

	/**
	 * Add the specified List of endpoints as members of a talkgroup.
	 */
	void addMembers(List<Endpoint> epList, Talkgroup tg, TalkgroupCompletionListener listener) 
			throws SessionException;
	
	/**
	 * Remove the specified talkgroup endpoint from a talkgroup.
	 */
	void removeMember(Talkgroup talkgroup, TalkgroupEndpoint tgep, TalkgroupCompletionListener listener) 
			throws SessionException;
	
	/**
	 * Remove the specified endpoint from a talkgroup.
	 */
	void removeMember(Talkgroup talkgroup, Endpoint ep, TalkgroupCompletionListener listener) 
			throws SessionException;

	/**
	 * Return blocked endpoints
	 */
	List<Endpoint> findBlockedEndpoints(BlockedEndpointOrderBy orderBy)
			throws DaoException;

	/**
	 * Unblock an endpoint.
	 */
	void unBlockEndpoint(Endpoint ep, TalkgroupCompletionListener listener) 
			throws SessionException;

	/**
	 * Refresh the managed talkgroup cache.
	 */
	void refreshManagedTalkgroups(TalkgroupCompletionListener listener) 
			throws SessionException;

}
