/*
 * Declares the storage operations for talkgroups, the endpoints in them, and a separate set of
 * blocked endpoints. These cover table setup and teardown, updates, deletions and ordered queries.
 * Each method declares DaoException for storage failures. Talkgroups are addressed by name
 * throughout, and each query takes an order-by value that sets the ordering of its result list.
 */
package net.dalnovan.commons.data;

import java.util.List;

import net.dalnovan.commons.dao.BlockedEndpointOrderBy;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.TalkgroupEndpointOrderBy;
import net.dalnovan.commons.dao.TalkgroupOrderBy;
import net.dalnovan.commons.http.message.TalkgroupEndpoint;

public interface TalkgroupDatabaseWorker {

    void cleanUpTalkgroupTables() throws DaoException;

    void createTalkgroupTables() throws DaoException;

    void clearManagedTalkgroups() throws DaoException;

    void updateTalkgroup(Talkgroup talkgroup) throws DaoException;

    void updateEndpoint(String talkgroupName, TalkgroupEndpoint tge) throws DaoException;

    /**
     * Takes no talkgroup name, and deleteBlockedEndpoint takes only an endpoint id, so blocked
     * endpoints are addressed apart from any talkgroup.
     */
    void updateBlockedEndpoint(TalkgroupEndpoint tge)  throws DaoException;

    void deleteTalkgroup(String talkgroupName) throws DaoException;

    /**
     * Endpoints within a talkgroup are addressed by the pair of talkgroup name and endpoint id.
     */
    void deleteTalkgroupEndpoint(String talkgroupName, String endpointId) throws DaoException;

    void deleteBlockedEndpoint(String endpointId) throws DaoException;

    List<Endpoint> getBlockedEndpoints(BlockedEndpointOrderBy orderBy) throws DaoException;

    Talkgroup getTalkgroup(String name) throws DaoException;

    /**
     * Retrieve a list of Talkgroups ordered by the supplied order.
     *
     * @param orderBy order by
     * @return List of talkgroups
     * @throws DaoException Database exception
     */
    List<Talkgroup> getTalkgroups(TalkgroupOrderBy orderBy) throws DaoException;

    /**
     * Retrieve the ad hoc talkgroups, ordered by the supplied order.
     *
     * @param orderBy order by for result set
     * @return List of Talkgroup objects
     * @throws DaoException Database exception
     */
    List<Talkgroup> getAdhocTalkgroups(TalkgroupOrderBy orderBy) throws DaoException;

    /**
     * Goes from an endpoint id to talkgroups, ordered by a TalkgroupOrderBy rather than an
     * endpoint ordering.
     */
    List<Talkgroup> getManagedTalkgroupsEndpointIsPartOf(String endpointId, TalkgroupOrderBy orderBy)
            throws DaoException;

    /**
     * Agency lists come back as NavigationNode items, while endpoint lists come back as Endpoint
     * items.
     */
    List<NavigationNode> getOnlineAgenciesInTalkgroup(String talkgroupName,
                                                           TalkgroupEndpointOrderBy orderBy)
            throws DaoException;

    List<Endpoint> getOnlineEndpointsInTalkgroup(String talkgroupName,
                                                      TalkgroupEndpointOrderBy orderBy)
            throws DaoException;

    /**
     * Narrows the result by both talkgroup name and agency name.
     */
    List<Endpoint> getOnlineEndpointsInAgencyInTalkgroup(String talkgroupName,
                                                       String agencyName,
                                                       TalkgroupEndpointOrderBy orderBy)
            throws DaoException;

    List<NavigationNode> getAllAgenciesInTalkgroup(String talkgroupName,
                                                        TalkgroupEndpointOrderBy orderBy)
            throws DaoException;

    List<Endpoint> getAllEndpointsInTalkgroup(String talkgroupName, TalkgroupEndpointOrderBy orderBy)
            throws DaoException;

    List<Endpoint> getAllEndpointsInAgencyInTalkgroup(String talkgroupName, String agencyName,
                                                      TalkgroupEndpointOrderBy orderBy)
            throws DaoException;

}
