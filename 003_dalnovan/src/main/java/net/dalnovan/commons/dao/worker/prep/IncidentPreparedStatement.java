/*
 * Builds the INSERT, UPDATE and DELETE statements for a single incident row, keyed by
 * incident_net_id. create always binds all nine columns. update builds a SET clause that starts
 * with auto_timestamp and adds only the fields the incident carries, then binds values in the same
 * order through createUpdateIncidentPreparedStatement. For that reason, those two methods must
 * test the same conditions in the same sequence. Each public method first calls validate, which
 * requires a net id, and fillWhere binds that id to the WHERE placeholder.
 */
package net.dalnovan.commons.dao.worker.prep;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.impl.HSQLSchema;
import net.dalnovan.commons.data.Incident;

public class IncidentPreparedStatement implements PreparedStatementCreator {




    /**
     * Column order matches the parameter indexes 1 to 9 used in create.
     */
    public static final String INSERT_COLUMNS =
            " (incident_net_id, agency, endpoint_name, incident_name," +
            " incident_type, creator, location, secured, automap" +
            " ) VALUES (?,?,?,?,?,?,?,?,?)";


	/**
	 * Shared by update and delete; fillWhere binds its single placeholder.
	 */
	private static final String WHERE = " WHERE incident_net_id = ?";

    private static final String SET_INCIDENT_NET_ID = "incident_net_id = ? ";
    private static final String SET_AGENCY = "agency = ? ";
    private static final String SET_ENDPOINT_NAME = "endpoint_name = ? ";
    private static final String SET_INCIDENT_NAME = "incident_name = ? ";
    private static final String SET_INCIDENT_TYPE = "incident_type = ? ";
    private static final String SET_CREATOR = "creator = ? ";
    private static final String SET_LOCATION = "location = ? ";
    private static final String SET_SECURE = "secured = ? ";
    /**
     * Always the first SET entry, so every later entry can safely be prefixed with a comma.
     */
    private static final String SET_TIMESTAMP = "auto_timestamp = ? ";

    private static final String SET_AUTOMAP = "automap = ? ";


    /**
     * Supplies both the shape of the SQL (which fields are non-null) and the bound values.
     */
    private Incident mIncident;

    public IncidentPreparedStatement(Incident incident){
        mIncident = incident;
    }


	/**
	 * Indexes follow createUpdateIncidentSchema exactly. With only a net id and an agency set, the
	 * timestamp binds at 1, the id at 2, the agency at 3, and fillWhere binds the WHERE id at 4.
	 */
	protected PreparedStatement createUpdateIncidentPreparedStatement(HSQLSchema hsqlSchema, String startSql) throws SQLException, DaoException {
		PreparedStatement prepStatement = hsqlSchema.getPreparedStatement(startSql);
        int index = 1;
        // The timestamp is the current clock time, not a value taken from the incident.
        prepStatement.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        // When reached through update, validate has already required the net id, so the key column
        // is always set to its own value.
        if(mIncident.getIncidentNetId() != null) {
            prepStatement.setString(index++, mIncident.getIncidentNetId());
        }

        if(mIncident.getAgency() != null) {
            prepStatement.setString(index++, mIncident.getAgency());
        }

        if(mIncident.getEndpointName() != null) {
            prepStatement.setString(index++, mIncident.getEndpointName());
        }

        if(mIncident.getIncidentNetName() != null) {
            prepStatement.setString(index++, mIncident.getIncidentNetName());
        }

        // UNKNOWN is treated like null, which leaves the stored type unchanged.
        if(mIncident.getType() != null && mIncident.getType() != Incident.Type.UNKNOWN) {
            prepStatement.setString(index++, mIncident.getType().toString());
        }

        if(mIncident.getCreator() != null) {
            prepStatement.setString(index++, mIncident.getCreator());
        }

        if(mIncident.getLocation() != null) {
            prepStatement.setString(index++, mIncident.getLocation());
        }

        // getSecure is tested for null so that an unset flag is skipped; isSecure supplies the
        // value that is bound.
        if(mIncident.getSecure() != null) {
            prepStatement.setBoolean(index++, mIncident.isSecure());
        }

        if(mIncident.getAutoMap() != null) {
            prepStatement.setBoolean(index++, mIncident.isAutoMap());
        }

		return fillWhere(index, prepStatement);
	}

	/**
	 * With only an agency and a location set, this yields " SET auto_timestamp = ? , agency = ? ,
	 * location = ? ".
	 */
	protected String createUpdateIncidentSchema(){
		StringBuilder schema = new StringBuilder(" SET ");

        schema.append(SET_TIMESTAMP);

        if(mIncident.getIncidentNetId() != null){
            schema.append(", ");
            schema.append(SET_INCIDENT_NET_ID);
        }

        if(mIncident.getAgency() != null){
            schema.append(", ");
            schema.append(SET_AGENCY);
        }

        if(mIncident.getEndpointName() != null){
            schema.append(", ");
            schema.append(SET_ENDPOINT_NAME);
        }

        if(mIncident.getIncidentNetName() != null){
            schema.append(", ");
            schema.append(SET_INCIDENT_NAME);
        }

        if(mIncident.getType() != null && mIncident.getType() != Incident.Type.UNKNOWN){
            schema.append(", ");
            schema.append(SET_INCIDENT_TYPE);
        }

        if(mIncident.getCreator() != null){
            schema.append(", ");
            schema.append(SET_CREATOR);
        }

        if(mIncident.getLocation() != null){
            schema.append(", ");
            schema.append(SET_LOCATION);
        }

        if(mIncident.getSecure() != null){
            schema.append(", ");
            schema.append(SET_SECURE);
        }

        if(mIncident.getAutoMap() != null){
            schema.append(", ");
            schema.append(SET_AUTOMAP);
        }
		
		return schema.toString();
	}
	

	/**
	 * index must be the next unused parameter: 1 for delete, and one past the last SET value for
	 * update.
	 */
	protected PreparedStatement fillWhere(int index, PreparedStatement prepStatement) throws DaoException {
		try{

            prepStatement.setString(index, mIncident.getIncidentNetId());

			return prepStatement;
		} catch(SQLException er){
			throw new DaoException("Problem filling where statement on Incident", er); 
		}
	}

	/**
	 * Every public statement builder calls this first, so an incident without a net id never
	 * reaches the database.
	 */
	protected void validate() throws DaoException {
        if(mIncident.getIncidentNetId() == null){
            throw new DaoException("Missing Primary key: 'incidentNetId' for type Incident");
        }
	}


	/**
	 * All nine values are bound without null checks; getType() is dereferenced directly, so a null
	 * type makes this call throw.
	 */
	@Override
	public PreparedStatement create(HSQLSchema hsqlSchema) throws SQLException, DaoException {
		validate();
		String statement =
				"INSERT INTO incidents" + INSERT_COLUMNS;

		PreparedStatement insertStatement = hsqlSchema.getPreparedStatement(statement);

        insertStatement.setString(1, mIncident.getIncidentNetId());
        insertStatement.setString(2, mIncident.getAgency());
        insertStatement.setString(3, mIncident.getEndpointName());
        insertStatement.setString(4, mIncident.getIncidentNetName());
        insertStatement.setString(5, mIncident.getType().toString());
        insertStatement.setString(6, mIncident.getCreator());
        insertStatement.setString(7, mIncident.getLocation());
        insertStatement.setBoolean(8, mIncident.isSecure());
        insertStatement.setBoolean(9, mIncident.isAutoMap());

		return insertStatement;
	}

	/**
	 * The WHERE placeholder comes after the variable SET placeholders; that is why its index is
	 * computed rather than fixed.
	 */
	@Override
	public PreparedStatement update(HSQLSchema hsqlSchema)
			throws SQLException, DaoException {
		validate();
		String statement =
				"UPDATE incidents" + createUpdateIncidentSchema() + WHERE;

		return createUpdateIncidentPreparedStatement(hsqlSchema, statement);
	}
	

	/**
	 * The WHERE clause is the only placeholder, so the net id binds at index 1.
	 */
	@Override
	public PreparedStatement delete(HSQLSchema hsqlSchema) throws SQLException, DaoException {
		validate();
		StringBuilder statementBuilder = new StringBuilder(); 
		statementBuilder.append("DELETE FROM ").append("incidents").append(WHERE);
		
		PreparedStatement deleteStatement = hsqlSchema.getPreparedStatement(statementBuilder.toString());
		
		fillWhere(1, deleteStatement);
		return deleteStatement;
	}

}
