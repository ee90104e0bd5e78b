/*
 * Reads and writes incident membership rows in incident_members, joined with the endpoints table
 * so that each IncidentMember also carries its endpoint's agency, name, type and other attributes.
 * Writes go first to incident_members, then copy the endpoint-level fields back into endpoints
 * through EndpointDatabaseWorkerImpl, then sync device controls through DevControlDatabaseWorker.
 * Whether a write is an insert or an update is decided by looking the (endpointId, incidentNetId)
 * pair up with findIncidentMember. All SQL and lookup failures are wrapped in DaoException.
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
import net.dalnovan.commons.dao.worker.prep.IncidentMemberPreparedStatement;
import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.xml.message.RemoveIncidentMember;

public class IncidentMemberDatabaseWorker extends BaseDatabaseWorker {
    /**
     * Also inner-joins incidents, so only members of an incident that has an incidents row are
     * listed. The single placeholder is the incident id; filter conditions and ordering are
     * appended after the WHERE clause at call time.
     */
    private static final String HSQL_STATEMENT_FIND_MEMBERS_IN_INCIDENT = "SELECT endpoints.*, incident_members.* "
            + "FROM incident_members "
            + "INNER JOIN incidents ON incident_members.incident_net_id=incidents.incident_net_id "
            + "INNER JOIN endpoints ON incident_members.endpointId=endpoints.endpointId " + "WHERE incident_net_id = ?";

    /**
     * Joins only endpoints, so a member is found even without an incidents row, but not without a
     * matching endpoints row.
     */
    private static final String HSQL_STATEMENT_FIND_INCIDENT_MEMBER = "SELECT endpoints.*, incident_members.* "
            + "FROM incident_members " + "INNER JOIN endpoints ON endpoints.endpointId=incident_members.endpointId "
            + "WHERE incident_members.endpointId = ? AND incident_members.incident_net_id = ?";
    private HSQLSchema mHSQLSchema;

    public IncidentMemberDatabaseWorker(HSQLSchema hsqlSchema) {
        mHSQLSchema = hsqlSchema;
    }

    /**
     * Upserts one member keyed by (endpointId, incidentNetId), then refreshes its endpoint row and
     * device controls in that order.
     */
    public void updateIncidentMember(IncidentMember incidentMember) throws DaoException {
        if (incidentMember == null)
            throw new DaoException("IncidentMember is null");

        try {
            // A null id makes findIncidentMember throw; the catch below rewraps that with the
            // member's toString.
            if (findIncidentMember(incidentMember.getEndpointId(), incidentMember.getIncidentNetId()) != null) {
                PreparedStatement preparedStatement = new IncidentMemberPreparedStatement(incidentMember)
                        .update(mHSQLSchema);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } else {
                PreparedStatement preparedStatement = new IncidentMemberPreparedStatement(incidentMember)
                        .create(mHSQLSchema);
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }
            // Runs after the membership row is written, so endpoint attributes that arrive with
            // the member also reach the endpoints table that the find queries join against.
            updateEndpointFromMember(incidentMember);
            new DevControlDatabaseWorker(mHSQLSchema).updateDevControls(incidentMember);
        } catch (Exception er) {
            throw new DaoException("Error updating incidentMember: " + incidentMember.toString(), er);
        }
    }

    public void deleteIncidentMember(RemoveIncidentMember incidentMember) throws DaoException {
        if (incidentMember == null)
            throw new DaoException("IncidentMember is null");
        // Both ids are needed because the delete targets exactly one (incident, endpoint) pair.
        if (incidentMember.getEndpointId() == null || incidentMember.getIncidentNetId() == null)
            throw new DaoException("Missing some primary key incident: " + incidentMember.getIncidentNetId()
                    + " endpointId: " + incidentMember.getEndpointId());

        try {
            String statement = "DELETE FROM incident_members WHERE incident_net_id = ? AND endpointId = ?";
            PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(statement);
            preparedStatement.setString(1, incidentMember.getIncidentNetId());
            preparedStatement.setString(2, incidentMember.getEndpointId());
            preparedStatement.executeUpdate();
            preparedStatement.close();
            // Device controls go only after the member row is deleted; if the delete throws, the
            // controls are left in place.
            new DevControlDatabaseWorker(mHSQLSchema).deleteDevControls(incidentMember);
        } catch (Exception er) {
            throw new DaoException("Error updating incidentMember: " + incidentMember.toString(), er);
        }
    }

    /**
     * Removes membership rows only; IncidentDatabaseWorkerImpl.deleteIncident clears the
     * incident's device controls in a separate call.
     */
    public void deleteAllMembersFrom(String incidentNetId) throws DaoException {
        if (incidentNetId == null)
            throw new DaoException("IncidentId is null");
        try {
            String statement = "DELETE FROM incident_members WHERE incident_net_id = ?";
            PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(statement);
            preparedStatement.setString(1, incidentNetId);
            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (Exception e) {
            throw new DaoException("Error deleting members", e);
        }
    }

    public List<IncidentMember> findIncidentMembers(String incidentId, EndpointFilter filter, EndpointOrderBy orderBy)
            throws DaoException {
        List<IncidentMember> members = new ArrayList<>();
        ResultSet set = null;
        // A null or empty id raises "Could not find incident" rather than returning an empty list.
        if (incidentId != null && !incidentId.isEmpty()) {
            String search = "";
            // The filter SQL is joined with " AND " after the incident_net_id condition; its
            // values are bound later, starting at parameter 2.
            if (filter != null && filter.getFilters().size() > 0)
                search = " AND " + buildSearchCritera(filter.getFilters());

            try {
                PreparedStatement preparedStatement = mHSQLSchema
                        .getPreparedStatement(HSQL_STATEMENT_FIND_MEMBERS_IN_INCIDENT + search + buildOrderCriteria(orderBy));
                preparedStatement.setString(1, incidentId);
                // Filter parameters follow the incident id
                if (filter != null && filter.getFilters().size() > 0)
                    preparedStatement = fillSearchCriteria(filter.getFilters(), preparedStatement, 2);
                set = preparedStatement.executeQuery();
                while (set.next())
                    members.add(createIncidentMemberFromSet(set));
                preparedStatement.close();
                set.close();
            } catch (Exception er) {
                // Releases the result set on failure before rethrowing; the statement is not
                // closed on this path.
                closeSet(set);
                throw new DaoException("Error getting members for incident: " + incidentId, er);
            }
        } else
            throw new DaoException("Could not find incident: " + incidentId);
        return members;
    }

    public IncidentMember findIncidentMember(String endpointId, String incidentId) throws DaoException {
        IncidentMember incidentMember = null;
        ResultSet set = null;
        // Either id being null is rejected up front instead of querying with a null parameter.
        if (endpointId == null || incidentId == null)
            throw new DaoException("Can't get Incident member with null endpointId or incidentId");
        try {
            PreparedStatement preparedStatement = mHSQLSchema.getPreparedStatement(HSQL_STATEMENT_FIND_INCIDENT_MEMBER);
            preparedStatement.setString(1, endpointId);
            preparedStatement.setString(2, incidentId);
            set = preparedStatement.executeQuery();
            // With no matching row the result stays null; if several rows match, the last one read
            // is returned.
            while (set.next())
                incidentMember = createIncidentMemberFromSet(set);
            preparedStatement.close();
            set.close();
        } catch (Exception er) {
            closeSet(set);
            throw new DaoException("Error getting incidentMember: " + endpointId + " in " + incidentId, er);
        }
        return incidentMember;
    }

    /**
     * Builds a member from one joined row. status and controllable are read with the
     * incident_members qualifier so that the membership column of that name is used.
     */
    protected IncidentMember createIncidentMemberFromSet(ResultSet set) throws SQLException, DaoException {
        IncidentMember incidentMember = new IncidentMember();
        String endpointId = set.getString("endpointId");
        String incidentNetId = set.getString("incident_net_id");

        incidentMember.setEndpointId(endpointId);
        incidentMember.setIncidentNetId(incidentNetId);
        incidentMember.setInvitingEndpoint(set.getString("inviting_endpoint"));
        incidentMember.setDestination(set.getString("destination"));
        incidentMember.setAgency(set.getString("agency"));
        incidentMember.setName(set.getString("endpoint_name"));
        incidentMember.setStatus(IncidentMember.Status.getValue(set.getString("incident_members.status")));
        incidentMember.setIconIndex(set.getString("iconIndex"));
        incidentMember.setSecured(set.getBoolean("secured"));
        incidentMember.setControllable(set.getBoolean("incident_members.controllable"));
        incidentMember.setType(Endpoint.Type.getValue(set.getString("type")));
        incidentMember.setCapability(set.getString("capability"));
        incidentMember.setLocation(set.getString("location"));
        // Runs a further device-control lookup for every row, so listing n members costs one query
        // plus n lookups.
        incidentMember.setDevCntrl(
                new DevControlDatabaseWorker(mHSQLSchema).findControls(incidentNetId, endpointId));
        incidentMember.setDoNotDisturb(set.getString("do_not_disturb"));
        // The channel is rebuilt from the id and name stored on the membership row.
        incidentMember.setChannel(new ChannelSelection(
                set.getString("selected_channel_id"),
                set.getString("selected_channel_name")));

        return incidentMember;
    }

    /**
     * Copies only endpoint-level fields. Status, destination, inviting endpoint and channel stay
     * on the membership row.
     */
    protected void updateEndpointFromMember(IncidentMember member) throws DaoException {
        Endpoint endpoint = new Endpoint().setEndpointId(member.getEndpointId()).setAgency(member.getAgency())
                .setCapability(member.getCapability()).setDoNotDisturb(member.getDoNotDisturb())
                .setControllable(member.getControllable())
                .setIconIndex(member.getIconIndex()).setLocation(member.getLocation()).setName(member.getName())
                .setSecured(member.getSecured()).setType(member.getType());
        try {
            // Any failure, including one from the endpoint worker, is rewrapped with the member's
            // endpoint id.
            new EndpointDatabaseWorkerImpl(mHSQLSchema).updateEndpoint(endpoint);
        } catch (Exception er) {
            throw new DaoException("couldn't update ednpoint: " + member.getEndpointId() + " from incidentMember", er);
        }
    }
}
