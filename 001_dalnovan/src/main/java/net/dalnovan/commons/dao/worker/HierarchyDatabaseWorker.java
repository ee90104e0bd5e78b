/*
 * Maintains the endpoint_hierarchy table, a tree of labelled levels linked by parent_id in which
 * leaf rows carry an endpointId and inner rows do not. updateEndpointHierarchy reuses or inserts
 * one row per level of an endpoint's Hierarchy, plus a final leaf named after the endpoint.
 * readHierarchy walks from an endpoint's leaf up the parent chain to rebuild its levels, and
 * removeEndpointHierarchy deletes the leaf and then prunes parents that are left without children.
 * parentHasChildrenOfType searches a subtree for an IWS or CHAN endpoint.
 */
package net.dalnovan.commons.dao.worker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.NodeType;
import net.dalnovan.commons.xml.message.Hierarchy;

public class HierarchyDatabaseWorker extends BaseDatabaseWorker {

    private static final String SELECT_FROM = "SELECT * FROM ";
    private static final String EQUALS_QUESTION = " = ? ";
    private static final String WHERE = " WHERE ";

    private HSQLSchema mHSQLSchema;

    public HierarchyDatabaseWorker(HSQLSchema hSQLSchema) {
        mHSQLSchema = hSQLSchema;
    }

    /**
     * Only IWS and CHAN are checked against the tree; any other node type returns true without
     * querying.
     */
    public boolean parentHasChildrenOfType(int pId, NodeType type) throws DaoException {
        boolean hasChildrenOfType = false;

        if (type != NodeType.IWS && type != NodeType.CHAN) {
            hasChildrenOfType = true;
        }
        else {
            ResultSet rs = null;

            try {
                String statement = "SELECT * FROM endpoint_hierarchy WHERE parent_id = ?";

                PreparedStatement ps = mHSQLSchema.getPreparedStatement(statement);
                ps.setInt(1, pId);

                rs = ps.executeQuery();

                // The loop stops as soon as a match is found. Rows with an endpointId are leaves
                // tested by endpoint type; rows without one are inner levels searched recursively
                // through their own id.
                while (rs.next() && !hasChildrenOfType) {
                    String id = rs.getString("endpointId");

                    if (id != null) {
                        Endpoint c = new EndpointDatabaseWorkerImpl(mHSQLSchema).findEndpoint(id);
                        Endpoint.Type t = c.getType();

                        if ( (t == Endpoint.Type.IWS && type == NodeType.IWS) ||
                                      (t == Endpoint.Type.CHAN && type == NodeType.CHAN) ) {
                            hasChildrenOfType = true;
                        }
                    }
                    else {
                        hasChildrenOfType = parentHasChildrenOfType(rs.getInt("id"), type);
                    }
                }

                rs.close();
                ps.close();
            }
            catch (Exception e) {
                closeSet(rs);

                throw new DaoException("Problem seeing if parent: " + pId + " has type: " + type.toString(), e);
            }
        }

        return hasChildrenOfType;
    }

    /**
     * Returns an empty Hierarchy if the endpoint has no leaf row; the leaf's own level and label
     * are added first.
     */
    public Hierarchy readHierarchy(String id) throws DaoException {
        Hierarchy hierarchy = new Hierarchy();

        ResultSet rs = null;

        String select = SELECT_FROM + "endpoint_hierarchy" + WHERE + "endpointId" + EQUALS_QUESTION;

        try {
            PreparedStatement ps = mHSQLSchema.getPreparedStatement(select);
            ps.setString(1, id);

            rs = ps.executeQuery();

            while (rs.next()) {
                int pId = rs.getInt("parent_id");
                int level = rs.getInt("level");
                String label = rs.getString("label");

                hierarchy.addLevel(level, label);

                String parentSelect = SELECT_FROM + "endpoint_hierarchy" + WHERE + "id" + EQUALS_QUESTION;

                // walk up the parent chain until the root level is filled in
                while (hierarchy.getLevel(0) == null) {
                    ps = mHSQLSchema.getPreparedStatement(parentSelect);
                    ps.setInt(1, pId);

                    rs = ps.executeQuery();

                    boolean found = false;

                    while (rs.next()) {
                        found = true;
                        pId = rs.getInt("parent_id");
                        level = rs.getInt("level");
                        label = rs.getString("label");

                        hierarchy.addLevel(level, label);
                    }

                    if (!found) {
                        break;
                    }
                }
            }

            rs.close();
            ps.close();
        }
        catch (Exception e) {
            closeSet(rs);

            throw new DaoException("Trouble reading Hierarchy for: " + id, e);
        }

        return hierarchy;
    }

    /**
     * Does nothing if the endpoint has no Hierarchy or already has a leaf row. For levels A and B
     * and an endpoint named E: i = 0 looks for (parent -1, level 0, "A") and inserts it if absent,
     * i = 1 looks for ("B", level 1) under that id, and i = 2 always inserts leaf E under B's id
     * with the endpointId.
     */
    public void updateEndpointHierarchy(Endpoint endpoint) throws Exception {
        Hierarchy hierarchy = endpoint.getHierarchy();

        if (hierarchy != null && !recordHierarchyExists(endpoint.getEndpointId())) {
            int count = hierarchy.getLevelCount();
            // -1 is the parent_id stored for top-level rows.
            int parentId = -1;

            for (int i = 0; i <= count; i++) {
                int prevId = parentId;

                String label = null;

                if (count == i) {
                    label = endpoint.getName();

                    parentId =  getHierarchyId(parentId, i, label);
                }
                else {
                    label = hierarchy.getLevel(i);

                    parentId =  getHierarchyId(parentId, i, label);
                }

                if (parentId < 0 || i == count) {
                    // A missing level, and always the endpoint row, is created under the previous
                    // level's id. Only the endpoint row gets an endpointId, and the new id becomes
                    // the parent for the next pass.
                    parentId = addHierarchyLevel(prevId, i, label, (i == count) ? endpoint.getEndpointId() : null);
                }
            }
        }
    }

    /**
     * Each leaf row for the endpoint is deleted, then its former parent is pruned upward while it
     * has no children left.
     */
    public void removeEndpointHierarchy(String endpointId) throws DaoException {
        ResultSet rs = null;

        String sql = "SELECT * FROM endpoint_hierarchy WHERE endpointId = ? ";

        try {
            PreparedStatement ps = mHSQLSchema.getPreparedStatement(sql);
            ps.setString(1, endpointId);
            rs = ps.executeQuery();

            while (rs.next()) {
                int parentId = rs.getInt("parent_id");

                String hql = "DELETE FROM endpoint_hierarchy WHERE endpointId = ? ";

                ps = mHSQLSchema.getPreparedStatement(hql);
                ps.setString(1, endpointId);
                ps.execute();

                recursivelyDeleteHierarchy(parentId);
            }

            rs.close();
            ps.close();

        }
        catch (Exception e) {
            closeSet(rs);

            throw new DaoException("problem removing Hierarchy for: " + endpointId, e);
        }
    }

    /**
     * Inserts one row and reads its generated id with HSQLDB's CALL IDENTITY(); returns -1 if no
     * id comes back. endpointId is null for inner levels.
     */
    protected int addHierarchyLevel(int pId, int level, String label, String endpointId) throws DaoException {
        ResultSet keys = null;
        int id = -1;

        String stmt = "INSERT INTO endpoint_hierarchy (endpointId, parent_id, level, label ) VALUES (?,?,?,?)";

        try {
            PreparedStatement ps = mHSQLSchema.getPreparedStatement(stmt);
            ps.setString(1, endpointId);
            ps.setInt(2, pId);
            ps.setInt(3, level);
            ps.setString(4, label);
            ps.execute();


            ps = mHSQLSchema.getPreparedStatement("CALL IDENTITY()");

            keys = ps.executeQuery();

            while (keys.next()) {
                id = keys.getInt(1);
            }

            ps.close();
            keys.close();
        }
        catch (Exception e) {
            closeSet(keys);

            throw new DaoException("Not able to add hierarchy level: " + level + " " + label, e);
        }

        return id;
    }

    /**
     * Returns -1 when no row has this parent, level and label; if several match, the id of the
     * last one read is returned.
     */
    protected int getHierarchyId(int pId, int level, String label) throws DaoException {
        int id = -1;

        ResultSet rs = null;
        String find = "SELECT * FROM endpoint_hierarchy WHERE parent_id = ? " +
                                        " AND level = ? " +
                                        " AND label = ? ";

        try {
            PreparedStatement ps = mHSQLSchema.getPreparedStatement(find);
            ps.setInt(1, pId);
            ps.setInt(2, level);
            ps.setString(3, label);

            rs = ps.executeQuery();

            while (rs.next()) {
                id = rs.getInt("id");
            }

            rs.close();
            ps.close();
        }
        catch (Exception e) {
            closeSet(rs);

            throw new DaoException("Failed to get hieracrchy level: " + level + " name: " + label, e);
        }

        return id;
    }

    /**
     * Stops at the first ancestor that still has children or that has no row, so shared levels
     * used by other endpoints survive. The result set is closed in finally on every path.
     */
    protected void recursivelyDeleteHierarchy(int pId) throws DaoException {
        ResultSet rs = null;
        String find = "SELECT * FROM endpoint_hierarchy WHERE parent_id = ? ";

        try {
            PreparedStatement ps = mHSQLSchema.getPreparedStatement(find);
            ps.setInt(1, pId);

            rs = ps.executeQuery();

            // a node without children is removed, then its parent is checked the same way
            if (!rs.next()) {
                find = "SELECT * FROM endpoint_hierarchy WHERE id = ? ";
                ps = mHSQLSchema.getPreparedStatement(find);
                ps.setInt(1, pId);

                rs = ps.executeQuery();

                while (rs.next()) {
                    int parentId = rs.getInt("parent_id");
                    int id = rs.getInt("id");

                    String del = "DELETE FROM endpoint_hierarchy WHERE id = ? ";

                    ps = mHSQLSchema.getPreparedStatement(del);
                    ps.setInt(1, id);
                    ps.execute();

                    recursivelyDeleteHierarchy(parentId);
                }
            }

            ps.close();
        }
        catch (Exception e) {
            throw new DaoException("Couldn't find if parent hierarchy has children for: " + pId, e);
        }
        finally {
            closeSet(rs);
        }
    }

    /**
     * Counts leaf rows for the endpoint and leaves the decision to the inherited recordExists;
     * updateEndpointHierarchy uses it to avoid inserting a second leaf.
     */
    protected boolean recordHierarchyExists(String endpointId) throws Exception {
        String find = "SELECT count(*) as rowcount FROM endpoint_hierarchy WHERE endpointId = ? ";
        PreparedStatement ps = mHSQLSchema.getPreparedStatement(find);

        ps.setString(1, endpointId);

        return super.recordExists(ps);
    }
}
