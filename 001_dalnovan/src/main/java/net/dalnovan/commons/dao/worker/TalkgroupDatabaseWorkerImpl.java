/*
 * Stores and queries talkgroups, their member endpoints and blocked endpoints in three HSQL
 * tables, all reached through one shared HSQLSchema. Each read method prepares a fixed SQL string,
 * appends the ordering text from the inherited buildOrderCriteria, binds its parameters, maps
 * every row through one of three row mappers and wraps any failure in a DaoException. Each write
 * method first runs a count query to see whether the row exists, then runs either an update or a
 * create statement built by the matching prep class. Queries fail, and surface as DaoException,
 * until createTalkgroupTables has created the tables; cleanUpTalkgroupTables drops all three.
 */
package net.dalnovan.commons.dao.worker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.dao.BlockedEndpointOrderBy;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.TalkgroupEndpointOrderBy;
import net.dalnovan.commons.dao.TalkgroupOrderBy;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.dao.worker.prep.BlockedEndpointPreparedStatement;
import net.dalnovan.commons.dao.worker.prep.TalkgroupEndpointPreparedStatement;
import net.dalnovan.commons.dao.worker.prep.TalkgroupPreparedStatement;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.NavigationNodeImpl;
import net.dalnovan.commons.data.NodeType;
import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.commons.data.TalkgroupDatabaseWorker;
import net.dalnovan.commons.http.message.TalkgroupEndpoint;

/**
 * The worker keeps no state beyond the schema, so every call opens its own prepared statement and
 * closes it on the success path.
 */
public class TalkgroupDatabaseWorkerImpl extends BaseDatabaseWorker implements TalkgroupDatabaseWorker{
	    /**
	     * getTalkgroup runs this and keeps only the last matching row, because nothing in the
	     * talkgroup table makes talkgroup_name unique.
	     */
	    private static final String HSQL_STATEMENT_FIND_TALKGROUP = "SELECT * FROM talkgroup WHERE talkgroup_name = ?";
	    private static final String HSQL_STATEMENT_FIND_TALKGROUP_ENDPOINT = "SELECT * FROM talkgroup_endpoint WHERE talkgroup_name = ? AND endpointId = ?";
	    private static final String HSQL_STATEMENT_FIND_TALKGROUPS = "SELECT * FROM talkgroup";
	    /**
	     * The placeholder takes the string form of an Incident.Type, so rows match only if their
	     * type column holds exactly that form.
	     */
	    private static final String HSQL_STATEMENT_FIND_ADHOC = "SELECT * FROM talkgroup WHERE type = ?";
	    /**
	     * The inner join returns one row for each membership row of a managed talkgroup, so a
	     * talkgroup with the endpoint listed twice comes back twice.
	     */
	    private static final String HSQL_STATEMENT_FIND_MANAGED = "SELECT * FROM talkgroup INNER JOIN talkgroup_endpoint ON talkgroup.talkgroup_name=talkgroup_endpoint.talkgroup_name WHERE talkgroup.type = ? AND talkgroup_endpoint.endpointId = ?";
	    /**
	     * Unlike HSQL_STATEMENT_ALL_ENDPOINTS_IN_AGENCY, this uses an inner join, so a membership
	     * row with no matching endpoints row is dropped from the result.
	     */
	    private static final String HSQL_STATEMENT_ENDPOINT_IN_AGENCY_IN_TALKGROUP = "SELECT * FROM talkgroup_endpoint INNER JOIN endpoints ON talkgroup_endpoint.endpointId=endpoints.endpointId WHERE talkgroup_endpoint.talkgroup_name = ? AND talkgroup_endpoint.agency = ?";
	    /**
	     * DISTINCT gives one row per agency; members with a null agency collapse into a single row
	     * whose label is null.
	     */
	    private static final String HSQL_STATEMENT_AGENCY_IN_TALKGROUP = "SELECT DISTINCT agency FROM talkgroup_endpoint WHERE talkgroup_name = ?";
	    /**
	     * The inner join keeps only members that also have a row in endpoints, which is the
	     * difference from HSQL_STATEMENT_ALL_ENDPOINTS.
	     */
	    private static final String HSQL_STATEMENT_ENDPOINTS_IN_TALKGROUP = "SELECT * FROM talkgroup_endpoint INNER JOIN endpoints ON talkgroup_endpoint.endpointId=endpoints.endpointId WHERE talkgroup_endpoint.talkgroup_name = ?";
	    private static final String HSQL_STATEMENT_FIND_BLOKED_ENDPOINT = "SELECT * FROM blocked_endpoint WHERE endpointId = ?";
	    /**
	     * The left join keeps blocked entries that have no endpoints row, so the endpoint columns
	     * of such rows are null when mapped.
	     */
	    private static final String HSQL_STATEMENT_FIND_ALL_BLOCKED_ENDPOINTS = "SELECT * FROM blocked_endpoint LEFT JOIN endpoints ON blocked_endpoint.endpointId=endpoints.endpointId";

	    /**
	     * Deletes only talkgroup rows of the given type; rows in talkgroup_endpoint for those
	     * talkgroups are left in place.
	     */
	    private static final String HSQL_STATEMENT_DELETE_MANAGED = "DELETE FROM talkgroup WHERE type = ?";
	    /**
	     * The left join returns every member row of the talkgroup, with endpoint columns null when
	     * no endpoints row matches.
	     */
	    private static final String HSQL_STATEMENT_ALL_ENDPOINTS = "SELECT * FROM talkgroup_endpoint LEFT JOIN endpoints ON endpoints.endpointId=talkgroup_endpoint.endpointId WHERE talkgroup_endpoint.talkgroup_name = ?";
	    /**
	     * Same SQL text as HSQL_STATEMENT_AGENCY_IN_TALKGROUP.
	     */
	    private static final String HSQL_STATEMENT_ALL_AGENCIES = "SELECT DISTINCT agency FROM talkgroup_endpoint WHERE talkgroup_name = ?";
	    /**
	     * The agency placeholder comes before the talkgroup name here, the reverse of
	     * HSQL_STATEMENT_ENDPOINT_IN_AGENCY_IN_TALKGROUP, so callers must bind in that order.
	     */
	    private static final String HSQL_STATEMENT_ALL_ENDPOINTS_IN_AGENCY = "SELECT * FROM talkgroup_endpoint LEFT JOIN endpoints ON talkgroup_endpoint.endpointId=endpoints.endpointId WHERE talkgroup_endpoint.agency = ? AND talkgroup_endpoint.talkgroup_name = ?";

	    
	    /**
	     * The schema supplies every prepared statement and runs the DDL, and it is handed on to
	     * the prep classes and to the endpoint row mapper.
	     */
	    private HSQLSchema mHsqlSchema;
	    
	    public TalkgroupDatabaseWorkerImpl(HSQLSchema schema) {
	    	 mHsqlSchema = schema;
	    }

	    @Override
	    public void cleanUpTalkgroupTables() throws DaoException {
	    	 // Drops all three tables, so all talkgroups, memberships and blocked entries are
	    	 // lost.
	    	 mHsqlSchema.dropTable("talkgroup");
	    	 mHsqlSchema.dropTable("talkgroup_endpoint");
	    	 mHsqlSchema.dropTable("blocked_endpoint");
	    }
	    
	    @Override
	    public void createTalkgroupTables() throws DaoException {
	        // None of the tables has a key or unique constraint; one row per name (and per name
	        // and endpoint pair) is kept only by the upsert methods checking for existence first.
	        // The auto_timestamp column fills itself on insert.
	        mHsqlSchema.updateExecute("create table if not exists talkgroup(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, talkgroup_name VARCHAR(1000), creator VARCHAR(1000), type VARCHAR(1000), talkgroup_active VARCHAR(1000) );");
	        mHsqlSchema.updateExecute("create table if not exists talkgroup_endpoint(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, talkgroup_name VARCHAR(1000), endpointId VARCHAR(1000), endpoint_name VARCHAR(1000), agency VARCHAR(1000) );");
	        // blocked_endpoint has no talkgroup column, so a block applies to the endpoint as a
	        // whole rather than to one talkgroup.
	        mHsqlSchema.updateExecute("create table if not exists blocked_endpoint(auto_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, endpointId VARCHAR(1000), agency VARCHAR(1000), endpoint_name VARCHAR(1000) );");

	    }

	    @Override
	    public void clearManagedTalkgroups() throws DaoException {
	        try {
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_DELETE_MANAGED);
	            // Binds the managed type's string form, so only managed talkgroups are removed and
	            // adhoc ones survive.
	            preparedStatement.setString(1, Incident.Type.TALKGROUP_MANAGED.toString());
	            preparedStatement.executeUpdate();
	            preparedStatement.close();
	        } catch (Exception er) {
	            throw new DaoException("Unable to clear Managed talkgroup list", er);
	        }
	    }
	    
	    @Override
	    public Talkgroup getTalkgroup(String talkgroupName) throws DaoException{
	        Talkgroup talkgroup = null;
	        ResultSet set = null;
	        try {
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_FIND_TALKGROUP);
	            preparedStatement.setString(1, talkgroupName);
	            set = preparedStatement.executeQuery();
	            // The loop overwrites talkgroup on each row, so with no match it returns null, and
	            // with two rows named "alpha" it returns the second one the database delivers.
	            while (set.next()) {
	            	talkgroup = createTalkgroupFromSet(set);
	            }
	            set.close();
	            preparedStatement.close();
	            return talkgroup;
	        } catch (Exception er) {
	            // set is still null if the failure happened while preparing or binding, before
	            // executeQuery assigned it.
	            closeSet(set);
	            throw new DaoException("Unable to get talkgroup with name: " + talkgroupName, er);
	        }
	    }
	    
	    @Override
	    public List<Talkgroup> getTalkgroups(TalkgroupOrderBy orderBy) throws DaoException{
	        List<Talkgroup> talkgroups = new ArrayList<Talkgroup>();
	        ResultSet set = null;
	        try {
	            // The ordering text is joined onto the SQL as a string rather than bound, so it
	            // must be valid SQL for the selected columns.
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_FIND_TALKGROUPS + buildOrderCriteria(orderBy));
	            set = preparedStatement.executeQuery();
	            while (set.next()) {
	            	talkgroups.add(createTalkgroupFromSet(set));
	            }
	            set.close();
	            preparedStatement.close();
	            return talkgroups;
	        } catch (Exception er) {
	            closeSet(set);
	            throw new DaoException("Unable to getTalkgroups!", er);
	        }
	    }
	    
	    @Override
	    public List<Talkgroup> getAdhocTalkgroups(TalkgroupOrderBy orderBy) throws DaoException{
	        List<Talkgroup> talkgroups = new ArrayList<Talkgroup>();
	        ResultSet set = null;
	        try {
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_FIND_ADHOC + buildOrderCriteria(orderBy));
	            // Filters to the adhoc type through the same type column that
	            // clearManagedTalkgroups and the managed query use.
	            preparedStatement.setString(1, Incident.Type.TALKGROUP_ADHOC.toString());
	            set = preparedStatement.executeQuery();
	            while (set.next()) {
	            	talkgroups.add(createTalkgroupFromSet(set));
	            }
	            set.close();
	            preparedStatement.close();
	            return talkgroups;
	        } catch (Exception er) {
	            closeSet(set);
	            throw new DaoException("Unable to get adhoc talkgroups", er);
	        }
	    }
	    
	    @Override
	    public List<Talkgroup> getManagedTalkgroupsEndpointIsPartOf(String endpointId, TalkgroupOrderBy orderBy) throws DaoException {
	        List<Talkgroup> talkgroups = new ArrayList<Talkgroup>();
	        ResultSet set = null;
	        try {
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_FIND_MANAGED + buildOrderCriteria(orderBy));
	            preparedStatement.setString(1, Incident.Type.TALKGROUP_MANAGED.toString());
	            // The first placeholder is the managed type and the second the endpoint id,
	            // matching the WHERE clause order.
	            preparedStatement.setString(2, endpointId);
	            set = preparedStatement.executeQuery();
	            while (set.next()) {
	            	talkgroups.add(createTalkgroupFromSet(set));
	            }
	            set.close();
	            preparedStatement.close();
	            return talkgroups;
	        } catch (Exception er) {
	            closeSet(set);
	            throw new DaoException("Unable to get Managed talkgroups endpoint " + endpointId + " is part of", er);
	        }
	    }
	    
	    @Override
	    public List<NavigationNode> getOnlineAgenciesInTalkgroup(String talkgroupName, TalkgroupEndpointOrderBy orderBy) throws DaoException{
	        List<NavigationNode> nodes = new ArrayList<NavigationNode>();
	        ResultSet set = null;
	        try {
	            // Uses the same query as getAllAgenciesInTalkgroup, so the two methods return the
	            // same agencies for the same talkgroup.
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_AGENCY_IN_TALKGROUP + buildOrderCriteria(orderBy));
	            preparedStatement.setString(1, talkgroupName);
	            set = preparedStatement.executeQuery();
	            while (set.next()) {
	            	// Each distinct agency becomes one navigation node; the node carries only the
	            	// agency label.
	            	nodes.add(createNavigationFromSet(set));
	            }
	            set.close();
	            preparedStatement.close();
	            return nodes;
	            
	        } catch (Exception er) {
	            closeSet(set);
	            throw new DaoException("Unable to getOnlineAgenciesInTalkgroup: " + talkgroupName, er);
	        }
	    }
	    
	    @Override
	    public List<Endpoint> getOnlineEndpointsInTalkgroup(String talkgroupName, TalkgroupEndpointOrderBy orderBy) throws DaoException {
	        List<Endpoint> endpoints = new ArrayList<Endpoint>();
	        ResultSet set = null;
	        
	        try {
	            // The inner join limits results to members that have a row in the endpoints table.
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_ENDPOINTS_IN_TALKGROUP + buildOrderCriteria(orderBy));
	            preparedStatement.setString(1, talkgroupName);
	            set = preparedStatement.executeQuery();
	            while (set.next()) {
	            	endpoints.add(createEndpointFromSet(set));
	            }
	            set.close();
	            preparedStatement.close();
	            return endpoints;
	        } catch (Exception er) {
	            closeSet(set);
	            throw new DaoException("Unable to getOnlineEndpointsInTalkgroup", er);
	        }
	    }
	    
	    @Override
	    public List<Endpoint> getOnlineEndpointsInAgencyInTalkgroup(String talkgroupName, String agency, TalkgroupEndpointOrderBy orderBy) throws DaoException {
	        List<Endpoint> endpoints = new ArrayList<Endpoint>();
	        ResultSet set = null;
	        try {
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_ENDPOINT_IN_AGENCY_IN_TALKGROUP + buildOrderCriteria(orderBy));
	            preparedStatement.setString(1, talkgroupName);
	            // The talkgroup name is bound first and the agency second, matching the order of
	            // the placeholders in the WHERE clause.
	            preparedStatement.setString(2, agency);
	            set = preparedStatement.executeQuery();
	            while (set.next()) {
	            	endpoints.add(createEndpointFromSet(set));
	            }
	            set.close();
	            preparedStatement.close();
	            return endpoints;
	        } catch (Exception er) {
	            closeSet(set);
	            throw new DaoException("Unable to getOnlineEndpointsInAgencyInTalkgroup!", er);
	        }
	    }
	    
	    
	    
	    @Override
	    public List<NavigationNode> getAllAgenciesInTalkgroup(String talkgroupName, TalkgroupEndpointOrderBy orderBy) throws DaoException {
	        List<NavigationNode> nodes = new ArrayList<NavigationNode>();
	        ResultSet set = null;
	        try {
	            // Runs HSQL_STATEMENT_AGENCY_IN_TALKGROUP, whose text is identical to
	            // HSQL_STATEMENT_ALL_AGENCIES.
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_AGENCY_IN_TALKGROUP + buildOrderCriteria(orderBy));
	            preparedStatement.setString(1, talkgroupName);
	            set = preparedStatement.executeQuery();
	            while (set.next()) {
	            	nodes.add(createNavigationFromSet(set));
	            }
	            set.close();
	            preparedStatement.close();
	            return nodes;
	        } catch (Exception er) {
	            closeSet(set);
	            throw new DaoException("Unable to getAllAgenciesInTalkgroup for talkgroup: " + talkgroupName, er);
	        }
	    }
	    
	    @Override
	    public List<Endpoint> getAllEndpointsInTalkgroup(String talkgroupName, TalkgroupEndpointOrderBy orderBy) throws DaoException {
	        List<Endpoint> endpoints = new ArrayList<Endpoint>();
	        ResultSet set = null;
	        try {
	            // The left join includes members without an endpoints row; the endpoint mapper
	            // then sees null columns for them.
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_ALL_ENDPOINTS + buildOrderCriteria(orderBy));
	            preparedStatement.setString(1, talkgroupName);
	            set = preparedStatement.executeQuery();
	            while (set.next()) {
	            	endpoints.add(createEndpointFromSet(set));
	            }
	            set.close();
	            preparedStatement.close();
	            return endpoints;
	        } catch (Exception er) {
	            closeSet(set);
	            throw new DaoException("Unable to getAllEndpointsInTalkgroup for talkgroup: " + talkgroupName, er);
	        }
	    }
	    
	    @Override
	    public List<Endpoint> getAllEndpointsInAgencyInTalkgroup(String talkgroupName, String agency, TalkgroupEndpointOrderBy orderBy) throws DaoException {
	        List<Endpoint> endpoints = new ArrayList<Endpoint>();
	        ResultSet set = null;
	        try {
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_ALL_ENDPOINTS_IN_AGENCY + buildOrderCriteria(orderBy));
	            // The agency is bound to parameter 1 because
	            // HSQL_STATEMENT_ALL_ENDPOINTS_IN_AGENCY filters on agency before talkgroup name.
	            preparedStatement.setString(1, agency);
	            preparedStatement.setString(2, talkgroupName);
	            set = preparedStatement.executeQuery();
	            while (set.next()) {
	            	endpoints.add(createEndpointFromSet(set));
	            }
	            set.close();
	            preparedStatement.close();
	            return endpoints;
	        } catch (Exception er) {
	            closeSet(set);
	            throw new DaoException("Unable to getAllEndpointsInTalkgroup for talkgroup: " + talkgroupName, er);
	        }
	    }
	    
	   

	    @Override
	    public void updateTalkgroup(Talkgroup talkgroup) throws DaoException {
	        // Validation runs outside the try so its null-talkgroup DaoException reaches the
	        // caller unwrapped; inside the try, the catch's talkgroup.toString() would throw on
	        // null.
	        validateTalkgroup(talkgroup);
	        try {
	            // Existence is decided by name alone, so a second call with the same name updates
	            // the first row instead of inserting another.
	            if(doesTalkgroupExist(talkgroup.getName())){
		            PreparedStatement preparedStatement = new TalkgroupPreparedStatement(talkgroup).update(mHsqlSchema);
		            preparedStatement.executeUpdate();
		            preparedStatement.close();
	            } else{
		            PreparedStatement preparedStatement = new TalkgroupPreparedStatement(talkgroup).create(mHsqlSchema);
		            preparedStatement.executeUpdate();
		            preparedStatement.close();
	            }
	        } catch (Exception er) {
	            throw new DaoException("Error updating talkgroup: " + talkgroup.toString(), er);
	        }
	    }
	    
	    @Override
	    public void updateEndpoint(String talkgroupName, TalkgroupEndpoint endpoint) throws DaoException {
	        try {
	            // Membership is keyed by the pair of talkgroup name and endpoint id, so the same
	            // endpoint can be added to several talkgroups, each getting its own row.
	            if(doesTalkgroupEndpointExist(talkgroupName, endpoint.getEndpointId())){
		            PreparedStatement preparedStatement = new TalkgroupEndpointPreparedStatement(talkgroupName, endpoint).update(mHsqlSchema);
		            preparedStatement.executeUpdate();
		            preparedStatement.close();
	            } else{
		            PreparedStatement preparedStatement = new TalkgroupEndpointPreparedStatement(talkgroupName, endpoint).create(mHsqlSchema);
		            preparedStatement.executeUpdate();
		            preparedStatement.close();
	            }
	        } catch (Exception er) {
	            throw new DaoException("Error updating endpoint" + endpoint, er);
	        }
	    }

	    @Override
	    public void deleteTalkgroup(String talkgroupName) throws DaoException {
	        try {
	            // A Talkgroup holding only the name is enough to build the delete statement, which
	            // is keyed on that name.
	            PreparedStatement preparedStatement = new TalkgroupPreparedStatement(new Talkgroup().setName(talkgroupName)).delete(mHsqlSchema);
	            preparedStatement.executeUpdate();
	            preparedStatement.close();
	        } catch (Exception er) {
	            throw new DaoException("Error trying to delete talkgroup with name: " + talkgroupName, er);
	        }
	    }
	    
	    @Override
	    public void deleteTalkgroupEndpoint(String talkgroupName, String endpointId) throws DaoException {
	        try {
	            // Only the endpoint id is set on the placeholder endpoint; the talkgroup name
	            // passed to the prep class narrows the delete to one membership.
	            PreparedStatement preparedStatement = new TalkgroupEndpointPreparedStatement(talkgroupName,new TalkgroupEndpoint().setEndpointId(endpointId)).delete(mHsqlSchema);
	            preparedStatement.executeUpdate();
	            preparedStatement.close();
	        } catch (Exception er) {
	            throw new DaoException("Error trying to delete endpoint: " + endpointId, er);
	        }
	    }
	    
	    @Override
	    public void updateBlockedEndpoint(TalkgroupEndpoint endpoint) throws DaoException {
	        try {
	            // Blocked entries are keyed by endpoint id only, so blocking an endpoint twice
	            // updates its single row.
	            if(doesBlockedEndpointExist(endpoint.getEndpointId())){
		            PreparedStatement preparedStatement = new BlockedEndpointPreparedStatement(endpoint).update(mHsqlSchema);
		            preparedStatement.executeUpdate();
		            preparedStatement.close();
	            } else{
		            PreparedStatement preparedStatement = new BlockedEndpointPreparedStatement(endpoint).create(mHsqlSchema);
		            preparedStatement.executeUpdate();
		            preparedStatement.close();
	            }
	        } catch (Exception er) {
	            throw new DaoException("Error updating endpoint" + endpoint, er);
	        }
	    }

	    @Override
	    public void deleteBlockedEndpoint(String endpointId) throws DaoException {
	        try {
	            // Deletes by endpoint id, which removes the block for that endpoint regardless of
	            // agency.
	            PreparedStatement preparedStatement = new BlockedEndpointPreparedStatement(new TalkgroupEndpoint().setEndpointId(endpointId)).delete(mHsqlSchema);
	            preparedStatement.executeUpdate();
	            preparedStatement.close();
	        } catch (Exception er) {
	            throw new DaoException("Error trying to delete endpoint: " + endpointId, er);
	        }
	    }
	    
	    @Override
	    public List<Endpoint> getBlockedEndpoints(BlockedEndpointOrderBy orderBy) throws DaoException{
	        List<Endpoint> endpoints = new ArrayList<Endpoint>();
	        ResultSet set = null;
	        try {
	            // No parameters are bound; the query returns all blocked entries, ordered by the
	            // appended criteria.
	            PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(HSQL_STATEMENT_FIND_ALL_BLOCKED_ENDPOINTS + buildOrderCriteria(orderBy));
	            set = preparedStatement.executeQuery();
	            while (set.next()) {
	            	endpoints.add(createEndpointFromSet(set));
	            }
	            set.close();
	            preparedStatement.close();
	            return endpoints;
	        } catch (Exception er) {
	            closeSet(set);
	            throw new DaoException("Unable to getBlockedEndpoints", er);
	        }
	    }

	    /**
	     * The count query aliases its column as rowcount; the result is whatever the inherited
	     * recordExists decides from that statement.
	     */
	    protected boolean doesTalkgroupExist(String talkgroupName) throws Exception {
	        String find = "SELECT count(*) as rowcount FROM talkgroup WHERE talkgroup_name = ?";
	        PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(find);
	        preparedStatement.setString(1, talkgroupName);
	        return super.recordExists(preparedStatement);
	    }
	    
	    protected boolean doesTalkgroupEndpointExist(String talkgroupName, String endpointId) throws Exception {
	        // The endpoint id is bound first and the talkgroup name second, matching this query's
	        // WHERE clause, which lists them in the opposite order from
	        // HSQL_STATEMENT_FIND_TALKGROUP_ENDPOINT.
	        String find = "SELECT count(*) as rowcount FROM talkgroup_endpoint WHERE endpointId = ? AND talkgroup_name = ?";
	        PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(find);
	        preparedStatement.setString(1, endpointId);
	        preparedStatement.setString(2, talkgroupName);
	        return super.recordExists(preparedStatement);
	    }
	    
	    protected boolean doesBlockedEndpointExist(String endpointId) throws Exception {
	        String find = "SELECT count(*) as rowcount FROM blocked_endpoint WHERE endpointId = ?";
	        PreparedStatement preparedStatement = mHsqlSchema.getPreparedStatement(find);
	        preparedStatement.setString(1, endpointId);
	        return super.recordExists(preparedStatement);
	    }

	   /**
	    * Columns are read by label, so the mapper also works on the joined managed-talkgroup rows,
	    * whose talkgroup columns carry the same labels.
	    */
	   protected Talkgroup createTalkgroupFromSet(ResultSet set)
	            throws SQLException {
		   Talkgroup talkgroup = new Talkgroup();
		   talkgroup.setCreator(set.getString("creator"));
		   talkgroup.setActive(set.getString("talkgroup_active"));
		   talkgroup.setName(set.getString("talkgroup_name"));
		   // The stored type string is turned back into an Incident.Type, the reverse of the
		   // toString form used as the filter in the type queries.
		   talkgroup.setType(Incident.Type.getType(set.getString("type")));
	        return talkgroup;
	    }
	   
	   /**
	    * Delegates to the endpoint worker's static mapper, so endpoint rows from these joins are
	    * built the same way as the endpoint worker's own rows; the schema is passed along with the
	    * row.
	    */
	   protected Endpoint createEndpointFromSet(ResultSet set) throws SQLException, DaoException {
	        return EndpointDatabaseWorkerImpl.createEndpointFromSet(mHsqlSchema, set);
	    }
	   
	   protected NavigationNode createNavigationFromSet(ResultSet set)
	            throws SQLException {
		   NavigationNodeImpl node = new NavigationNodeImpl();
		   // Agency nodes are always of type NAV, and the agency column becomes the label.
		   node.setType(NodeType.NAV);
		   node.setLabel(set.getString("agency"));
	        return node;
	    }
	   
	   /**
	    * Only null is rejected; a talkgroup with a null or empty name passes and goes on to the
	    * existence check.
	    */
	   protected void validateTalkgroup(Talkgroup talkgroup) throws DaoException {
	        if( talkgroup == null) {
	            throw new DaoException("Incident passed to database is null");
	        } 
	    }

}
