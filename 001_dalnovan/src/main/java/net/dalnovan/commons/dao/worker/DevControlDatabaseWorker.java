/*
 * Stores, updates, deletes and reads per-endpoint control values kept in the dev_control table,
 * where a row is keyed by endpoint id, incident net id and control name. updateDevControls runs a
 * count query for each control, then either builds an UPDATE whose SET clause lists only the
 * fields that are present, or inserts a full row. The SET builder and the parameter binder have to
 * check the same fields in the same order, so that the placeholder positions line up. Every
 * statement comes from the shared HSQLSchema, and every JDBC failure is rethrown as DaoException.
 */
package net.dalnovan.commons.dao.worker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.data.BinaryControl;
import net.dalnovan.commons.data.DevControl;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.xml.message.RemoveIncidentMember;

public class DevControlDatabaseWorker extends BaseDatabaseWorker {
	/**
	 * Five placeholders, bound in this column order by the INSERT branch of updateDevControls.
	 */
	private static final String INSERT_COLUMNS = " (endpointId, incident_net_id, name, val, type ) VALUES (?,?,?,?,?)";
	/**
	 * The WHERE placeholders come in the order endpointId, name, incident_net_id, and fillWhere
	 * binds them in that order.
	 */
	private static final String WHERE_STATEMENT = " WHERE endpointId = ? AND name = ? AND incident_net_id = ?";
	/**
	 * These SET fragments are joined by createConduitMessageSchema, and each one adds a single
	 * placeholder.
	 */
	private static final String SET_ENDPOINT_ID = "endpointId = ?";
	private static final String SET_INCIDENT_NET_ID = "incident_net_id = ?";
	private static final String SET_NAME = "name = ?";
	private static final String SET_VAL = "val = ?";
	private static final String SET_TYPE = "type = ?";
	private static final String SET_TIMESTAMP = "auto_timestamp = ?";
	
	/**
	 * Gives every method in this worker its prepared statements.
	 */
	private HSQLSchema mHSQLSchema;
	
	public DevControlDatabaseWorker(HSQLSchema hsqlSchema) {
		mHSQLSchema= hsqlSchema;
	}

	/** 
	 * 1. update existing DevControls 
	 * 2. add new DevControls
	 * 
	 * 	Does not delete DevControls.
	 * 
	 * @param member
	 * @throws DaoException
	 */
	public void updateDevControls(IncidentMember member) throws DaoException {
		// The loop stops at the first control that fails, and the whole call then fails with
		// DaoException. A null control list is treated as nothing to write.
		try {
			List<DevControl> devCntrls = member.getDevCntrl();
			if (devCntrls!=null) {
				for (DevControl devControl : devCntrls) {
					// Existence is checked by endpoint id, net id and control name, so two
					// controls with the same name for one member map to one row.
					if ( recordControlExists(member, devControl) ) {
						// UPDATE
						PreparedStatement stmt = createControlMessagePreparedStatement("UPDATE dev_control" +  createConduitMessageSchema(member, devControl) + WHERE_STATEMENT, member, devControl);
						stmt.executeUpdate();
					}
					else {
						// INSERT
						String sql = "INSERT INTO dev_control" + INSERT_COLUMNS;
						PreparedStatement stmt = mHSQLSchema.getPreparedStatement(sql);
						stmt.setString(1, member.getEndpointId());
						stmt.setString(2, member.getIncidentNetId());
						stmt.setString(3, devControl.getName());
						stmt.setString(4, devControl.getVal());
						// A null type makes toString throw, and the catch below turns that into
						// DaoException.
						stmt.setString(5, devControl.getType().toString());
						
						stmt.executeUpdate();
						
						stmt.close();
					}
				}
			}
		} catch (Exception er) {
			throw new DaoException("Could not updateIncidentNetConduit: " + member.getDevCntrl(), er);
		}
		
	}

	public void deleteDevControls(RemoveIncidentMember incidentMember) throws DaoException {
		try {
			String sql = "DELETE FROM dev_control WHERE incident_net_id = ? AND endpointId = ?";
			PreparedStatement stmt = mHSQLSchema.getPreparedStatement(sql);
			stmt.setString(1, incidentMember.getIncidentNetId());
			stmt.setString(2, incidentMember.getEndpointId());
			
			stmt.executeUpdate();
			
			stmt.close();
		} catch (Exception er) {
			throw new DaoException("Unable to delete DevControls for: " + incidentMember, er);
		}
	}

	/**
	 * A null id is rejected before any SQL runs, so the call cannot pass NULL into the WHERE
	 * clause.
	 */
	public void deleteAllDevControlsFrom(String incidentId) throws DaoException {
		if (incidentId==null) throw new DaoException("IncidentId is null");
		try {
			String sql = "DELETE FROM dev_control WHERE incident_net_id = ?";
			PreparedStatement stmt = mHSQLSchema.getPreparedStatement(sql);
			stmt.setString(1, incidentId);
			
			stmt.executeUpdate();
			
			stmt.close();
		} catch (Exception e) {
			throw new DaoException("Error deleting all dev controls", e);
		}
	}

	public List<DevControl> findControls(String incidentId, String endpointId) throws DaoException {
		List<DevControl> controlList = new ArrayList<DevControl>();
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM dev_control WHERE incident_net_id = ? AND endpointId = ?";
			PreparedStatement statement = mHSQLSchema.getPreparedStatement(sql);
			statement.setString(1, incidentId);
			statement.setString(2, endpointId);
			
			rs = statement.executeQuery();
			// Rows with a type that createDevControlFromSet does not support are added to the list
			// as null entries.
			while (rs.next()) {
				DevControl devControl = createDevControlFromSet(rs);
				controlList.add(devControl);
			}

			statement.close();
			rs.close();

		} catch (Exception er) {
			// The result set is closed here only on failure; the success path closes it above.
			closeSet(rs);
			throw new DaoException("Unable to find all controls for inc: " + incidentId + " endpt: " + endpointId, er);
		}
		
		return controlList;
	}

	/**
	 * Builds a DevControl from the current row of the result set.
	 *  
	 * @param rs ResultSet
	 * @return Instance of DevControl for existing record, or null if the type is not supported.
	 * @throws SQLException 
	 */
	protected DevControl createDevControlFromSet(ResultSet rs) throws SQLException {
		// BINARY_CONTROL is the only type recognised here, and any other stored type, or a NULL
		// type, gives back null.
		DevControl dcntrl = null;
		String type = rs.getString("type");
		if (DevControl.Type.BINARY_CONTROL.toString().equals(type)) {
			BinaryControl binY = new BinaryControl();
			binY.setName(rs.getString("name"));
			binY.setVal(rs.getString("val"));
			dcntrl= binY;
		}
		return dcntrl;
	}

	/**
	 * Uses the same three keys as WHERE_STATEMENT, so this check finds exactly the row that the
	 * UPDATE branch would change.
	 */
	protected boolean recordControlExists(IncidentMember incidentMember, DevControl devControl) throws Exception {
		String sql = "SELECT count(*) as rowcount FROM dev_control WHERE endpointId = ? AND incident_net_id = ? AND name = ?";
		// COUNT
		PreparedStatement statement = mHSQLSchema.getPreparedStatement(sql);
		statement.setString(1, incidentMember.getEndpointId());
		statement.setString(2, incidentMember.getIncidentNetId());
		statement.setString(3, devControl.getName());
		 
		return super.recordExists(statement);
	}
	
	protected PreparedStatement createControlMessagePreparedStatement(String statement, IncidentMember incidentMember, DevControl devControl) throws SQLException, DaoException {
		PreparedStatement stmt = mHSQLSchema.getPreparedStatement(statement);
		int count = 1;
		// Position 1 is always the timestamp, to match SET_TIMESTAMP, which
		// createConduitMessageSchema always puts first.
		stmt.setTimestamp(count++, new Timestamp(System.currentTimeMillis()));
		if (incidentMember.getEndpointId()!=null) {stmt.setString(count++, incidentMember.getEndpointId());}
		if (incidentMember.getIncidentNetId()!=null) {stmt.setString(count++, incidentMember.getIncidentNetId());}
		if (devControl.getName()!=null) {stmt.setString(count++, devControl.getName());}
		if (devControl.getVal()!=null) {stmt.setString(count++, devControl.getVal());}
		// An UNKNOWN type is left unbound here and left out of the SET clause, so the stored type
		// of an existing row is kept.
		if (devControl.getType()!=null && !devControl.getType().equals(DevControl.Type.UNKNOWN)) {stmt.setString(count++, devControl.getType().toString());}

		// count now points to the first WHERE placeholder: 2 if no optional field was bound, and
		// up to 7 if all of them were.
		stmt = fillWhere(count, stmt, incidentMember, devControl);
		
		return stmt;
	}

	/**
	 * Each null check must mirror the one in createControlMessagePreparedStatement; if one is
	 * changed alone, values get bound to the wrong columns.
	 */
	protected String createConduitMessageSchema(IncidentMember incidentMember, DevControl devControl) {
		StringBuilder sb = new StringBuilder(" SET ");
		sb.append(SET_TIMESTAMP);
		if (incidentMember.getEndpointId()!=null) {sb.append(", ").append(SET_ENDPOINT_ID); }
		if (incidentMember.getIncidentNetId()!=null) {sb.append(", ").append(SET_INCIDENT_NET_ID); }
		if (devControl.getName()!=null) {sb.append(", ").append(SET_NAME); }
		if (devControl.getVal()!=null) {sb.append(", ").append(SET_VAL); }
		if (devControl.getType()!=null && !devControl.getType().equals(DevControl.Type.UNKNOWN)) {sb.append(", ").append(SET_TYPE); }
		return sb.toString();
		
	}

	/**
	 * Binds the three key values even when they are null, unlike the SET side, which skips nulls.
	 */
	protected PreparedStatement fillWhere(int count, PreparedStatement stmt, IncidentMember incidentMember, DevControl devControl) throws DaoException {
		try {
			stmt.setString(count++, incidentMember.getEndpointId());
			stmt.setString(count++, devControl.getName());
			stmt.setString(count++, incidentMember.getIncidentNetId());
		} catch (SQLException er) {
			throw new DaoException("Trouble filling where statement for DevControl", er);
		}
		return stmt;
	}
	
}
