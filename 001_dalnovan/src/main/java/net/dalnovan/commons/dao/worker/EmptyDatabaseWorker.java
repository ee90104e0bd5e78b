/*
 * Stands in for the endpoint, incident and talkgroup database workers, and keeps no data at all.
 * Every write, delete, create and clean-up method returns at once without doing anything. Each
 * lookup of a single object returns null, and each list lookup returns the one shared empty list.
 * The two version-conversion methods report 0 and false without doing any work. No method throws,
 * even though each one declares DaoException, so a caller gets the same empty results however it
 * is called.
 */
package net.dalnovan.commons.dao.worker;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.dao.BlockedEndpointOrderBy;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.dao.TalkgroupEndpointOrderBy;
import net.dalnovan.commons.dao.TalkgroupOrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.EndpointDatabaseWorker;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentConduitType;
import net.dalnovan.commons.data.IncidentDatabaseWorker;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.NodeType;
import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.commons.data.TalkgroupDatabaseWorker;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.commons.http.message.TalkgroupEndpoint;
import net.dalnovan.commons.xml.message.RemoveIncidentMember;
import net.dalnovan.commons.xml.message.RemoveIncidentNetConduit;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;

public class EmptyDatabaseWorker implements EndpointDatabaseWorker, IncidentDatabaseWorker, TalkgroupDatabaseWorker {
    /**
     * One raw-typed instance serves as the return value of every list method; the raw type lets it
     * pass as List of any element type, with an unchecked conversion. Callers get this same object
     * on every call.
     */
    private static final List EMPTY_LIST = new ArrayList();

    /**
     * Needs no setup, because the class has no state apart from the static empty list.
     */
    public EmptyDatabaseWorker() {
        super();
    }

    /**
     * Returns 0 whatever the value of force is.
     */
    @Override
    public int convert(boolean force) {
        return 0;
    }

    /**
     * Returns false for any currentVersion.
     */
    @Override
    public boolean convert(int currentVersion) {
        return false;
    }

    /**
     * The table create and clean-up calls for endpoints, incidents and talkgroups are all empty,
     * so no schema is ever touched.
     */
    public void cleanUpEndpointTables() throws DaoException {
    }

    public void createEndpointTables() throws DaoException {
    }

    /**
     * Anything passed in is discarded, so a later findEndpoint for the same id still gives back
     * null.
     */
    public void updateEndpoint(Endpoint endpoint) throws DaoException {
    }

    public void deleteEndpoint(Endpoint endpoint) throws DaoException {
    }

    /**
     * A caller must handle null here, because no endpoint can ever be found.
     */
    public Endpoint findEndpoint(String endpointId) throws DaoException {
        return null;
    }

    /**
     * The id and node-type arguments are ignored, and the shared empty list comes back.
     */
    public List<NavigationNode> findHierarchyChildrenWithParent(int hierarchyId, NodeType siblings) throws DaoException {
        return EMPTY_LIST;
    }

    /**
     * None of the filter or ordering arguments is read, and they may be null without error,
     * because nothing is done with them.
     */
    public List<Endpoint> findEndpointsByAgency(String agencyId, EndpointFilter filter, EndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public List<Endpoint> findEndpointsByType(Endpoint.Type type, EndpointFilter filter, EndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public List<Endpoint> findEndpointsByAgencyAndType(String agencyId, Endpoint.Type type, EndpointFilter filter, EndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public List<NavigationNode> findAllAgencies(EndpointFilter filter, EndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public List<NavigationNode> findAllAgenciesWithType(Endpoint.Type type, EndpointFilter filter, EndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }
    
    public List<Endpoint> findAllEndpoints(EndpointFilter filter, EndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    /**
     * The text and icon search lists are ignored, so a search with any terms finds nothing.
     */
    @Override
    public List<NavigationNode> advancedSearchAgencies(List<String> textSearch, List<String> iconId, EndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    @Override
    public List<Endpoint> advancedSearchEndpointsInAgency(String agencyId, List<String> textSearch, List<String> iconId, EndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public void cleanUpIncidentTables() throws DaoException {
    }

    public void createIncidentTables() throws DaoException {
    }

    public void deleteIncident(Incident incident) throws DaoException {
    }

    public void updateIncident(Incident incident) throws DaoException {
    }

    /**
     * Gives back null for any incident id, including one just passed to updateIncident.
     */
    public Incident findIncident(String incidentId) throws DaoException {
        return null;
    }

    /**
     * Member updates and removals are dropped, so findIncidentMember keeps returning null and
     * findIncidentMembers keeps returning the empty list.
     */
    public void updateIncidentMember(IncidentMember incidentMember) throws DaoException {
    }

    public void deleteIncidentMember(RemoveIncidentMember removeMember, String currentEndpointId) throws DaoException {
    }

    public IncidentMember findIncidentMember(String endpointId, String incidentNetId) throws DaoException {
        return null;
    }

    public List<IncidentMember> findIncidentMembers(String incidentId, EndpointFilter filter, EndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public List<Incident> findIncidentsByMember(String endpointId) throws DaoException {
        return EMPTY_LIST;
    }

    /**
     * Both overloads of getAllIncidents, and getAllIncidentsWithout, return the shared empty list.
     */
    public List<Incident> getAllIncidents() throws DaoException {
        return EMPTY_LIST;
    }

    public List<Incident> getAllIncidents(String endpointId, IncidentMember.Status status) throws DaoException {
        return EMPTY_LIST;
    }

    public List<Incident> getAllIncidentsWithout(String endpointId) throws DaoException {
        return EMPTY_LIST;
    }

    public List<TextMessage> findTextMessages(String incidentId) throws DaoException {
        return EMPTY_LIST;
    }

    /**
     * Text messages are never kept, so findTextMessages stays empty whatever has been passed in
     * here.
     */
    public void updateTextMessage(TextMessage textMessage) throws DaoException {
    }

    public void deleteTextMessages(String networkId) throws DaoException {
    }

    /**
     * The file calls keep nothing, and findIncidentFile returns null for every id.
     */
    public void updateIncidentFile(IncidentFile incidentFile) throws DaoException {
    }

    public void deleteIncidentFile(IncidentFile incidentFile) throws DaoException {
    }

    public List<IncidentFile> findIncidentFiles(String incidentId) throws DaoException {
        return EMPTY_LIST;
    }

    public IncidentFile findIncidentFile(String uniqueFileId) throws DaoException {
        return null;
    }

    @Override
    public List<IncidentFile> getAllIncidentFiles() throws DaoException {
        return EMPTY_LIST;
    }

    /**
     * The conduit update is dropped, so getAllIncidentNetConduits and findIncidentNetConduits stay
     * empty afterwards.
     */
    public void updateIncidentNetConduit(UpdateIncidentNetConduit updateConduit) throws DaoException {
    }

    public void deleteIncidentNetConduit(RemoveIncidentNetConduit removeConduit) throws DaoException {
    }

    public List<UpdateIncidentNetConduit> getAllIncidentNetConduits() throws DaoException {
        return EMPTY_LIST;
    }

    public List<UpdateIncidentNetConduit> findIncidentNetConduits(String incidentNetId, IncidentConduitType provides) throws DaoException {
        return EMPTY_LIST;
    }

    /**
     * Returns null for any net id and conduit id pair.
     */
    public UpdateIncidentNetConduit findIncidentNetConduit(String incidentNetId, String conduitId) throws DaoException {
        return null;
    }

    public void cleanUpTalkgroupTables() throws DaoException {
    }

    public void createTalkgroupTables() throws DaoException {
    }

    /**
     * Has nothing to clear, because no talkgroups are ever stored.
     */
    public void clearManagedTalkgroups() throws DaoException {
    }

    public void updateTalkgroup(Talkgroup talkgroup) throws DaoException {
    }

    /**
     * Overloads the one-argument updateEndpoint above with a talkgroup id; this version does
     * nothing as well.
     */
    public void updateEndpoint(String talkgroupId, TalkgroupEndpoint talkgroupEndpoint) throws DaoException {
    }

    public void updateBlockedEndpoint(TalkgroupEndpoint blockedEndpoint) throws DaoException {
    }

    public void deleteTalkgroup(String talkgroupId) throws DaoException {
    }

    public void deleteTalkgroupEndpoint(String talkgroupId, String endpointId) throws DaoException {
    }

    public void deleteBlockedEndpoint(String endpointId) throws DaoException {
    }

    /**
     * Gives back the shared empty list, so the ordering argument has no effect.
     */
    public List<Endpoint> getBlockedEndpoints(BlockedEndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    /**
     * Returns null for any talkgroup id.
     */
    public Talkgroup getTalkgroup(String talkgroupId) throws DaoException {
        return null;
    }

    public List<Talkgroup> getTalkgroups(TalkgroupOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public List<Talkgroup> getAdhocTalkgroups(TalkgroupOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public List<Talkgroup> getManagedTalkgroupsEndpointIsPartOf(String endpointId, TalkgroupOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    /**
     * The online and all-member talkgroup lookups below all return the shared empty list, whatever
     * the talkgroup, agency and ordering arguments are.
     */
    public List<NavigationNode> getOnlineAgenciesInTalkgroup(String talkgroupId, TalkgroupEndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public List<Endpoint> getOnlineEndpointsInTalkgroup(String talkgroupId, TalkgroupEndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public List<Endpoint> getOnlineEndpointsInAgencyInTalkgroup(String talkgroupId, String agencyId, TalkgroupEndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public List<NavigationNode> getAllAgenciesInTalkgroup(String talkgroupId, TalkgroupEndpointOrderBy orderBy)
            throws DaoException {
        return EMPTY_LIST;
    }

    public List<Endpoint> getAllEndpointsInTalkgroup(String talkgroupId, TalkgroupEndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

    public List<Endpoint> getAllEndpointsInAgencyInTalkgroup(String talkgroupId, String agencyId,
            TalkgroupEndpointOrderBy orderBy) throws DaoException {
        return EMPTY_LIST;
    }

}
