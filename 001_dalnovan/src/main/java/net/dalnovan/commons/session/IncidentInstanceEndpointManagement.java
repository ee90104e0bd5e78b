/*
 * Acts on the members and conduits of one incident, named by the net id given at construction.
 * Reads go through the session database's incident worker, and a failure there is wrapped as an
 * IncidentException with code 6. Actions build an XML request tagged with this incident id and
 * send it through the session, and a send failure is wrapped with code 4. Every call returns once
 * the request is sent, without waiting for the server's reply.
 */
package net.dalnovan.commons.session;

import java.util.List;

import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.data.BinaryControl;
import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentConduitType;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.DeviceControlRequest;
import net.dalnovan.commons.xml.message.InviteMember;
import net.dalnovan.commons.xml.message.MoveMember;
import net.dalnovan.commons.xml.message.RemoveMember;
import net.dalnovan.commons.xml.message.SelectExternalChannel;
import net.dalnovan.commons.xml.message.SendDtmfDigits;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;

class IncidentInstanceEndpointManagement {
	private EPSWSession mSession;
	private String mIncidentNetId;
	
	public IncidentInstanceEndpointManagement(EPSWSession session, String incidentNetId) {
		this.mSession = session;
		this.mIncidentNetId = incidentNetId;
	}
	
	public List<IncidentMember> getMembers(EndpointFilter filter, EndpointOrderBy orderBy) throws IncidentException {
		try {
			List<IncidentMember> members =  mSession.getDatabase().getIncidentDatabaseWorker().findIncidentMembers(mIncidentNetId, filter, orderBy);
			return members;
		} catch (ServiceException er) {
			// The original ServiceException is kept as the cause, and the incident id goes into
			// the message.
			throw new IncidentException("Unable to get Incident Members for incident: " + mIncidentNetId, er, 6);
		}
	}
	
	public void removeEndpointFromIncident(String endpointId) throws IncidentException {
		try {
			RemoveMember removeMember  = new RemoveMember();
			removeMember.setEndpointId(endpointId);
			removeMember.setIncidentNetId(mIncidentNetId);
			mSession.sendMessage(removeMember);
		} catch (ServiceException er) {
			// This covers only failure to send. Whether the member is really removed depends on
			// the server.
			throw new IncidentException("Unable to send RemoveMember: "+ endpointId+ " "+ mIncidentNetId +"to epsw.", er, 4);
		}
	}

	/**
	 * Removes this session's own endpoint from the incident. It first refuses if the incident is
	 * gone, is TALKGROUP_MANAGED, or was created by this endpoint.
	 */
	public void leaveIncident() throws IncidentException {
		try {
			Incident incident = mSession.getDatabase().getIncidentDatabaseWorker().findIncident(mIncidentNetId);
			if (incident == null){
				// IncidentException is a ServiceException, so this code-16 exception and the one
				// below are caught at the end of the method. They are rethrown wrapped with code
				// 4, and the code-16 exception is kept as the cause.
				throw new IncidentException("Incident is no longer in database - invalid incident", 16);
			} else {
				if (incident.getType() == Incident.Type.TALKGROUP_MANAGED
					|| mSession.getSessionData().getEndpointId().equals(incident.getCreator())) {
					throw new IncidentException("Invalid incident type "+incident.getType()+" or an adhoc created by you", 16);
				}
			}
			
			RemoveMember removeMember  = new RemoveMember();
			removeMember.setEndpointId(mSession.getSessionData().getEndpointId());
			removeMember.setIncidentNetId(mIncidentNetId);
			mSession.sendMessage(removeMember);
		} catch (ServiceException er) {
			throw new IncidentException("Unable to leave incident: "+ mIncidentNetId, er, 4);
		}
	}

	public void moveMember(String endpointId, String destinationIncidentId) throws IncidentException {
		try {
			// The source is always this instance's incident, and the destination is the id the
			// caller passes.
			MoveMember moveMember = new MoveMember()
									.setDestinationIncident(destinationIncidentId)
									.setEndpointId(endpointId)
									.setSourceIncident(mIncidentNetId);
			mSession.sendMessage(moveMember);
		} catch (ServiceException er) {
			throw new IncidentException("Unable to send move endpoint: " + endpointId+ " to "+destinationIncidentId , er, 4);
		}
	}
	
	public void inviteEndpointToIncident(String endpointId) throws IncidentException {
		try {		
			mSession.sendMessage(new InviteMember().setEndpointId(endpointId).setIncidentNetId(mIncidentNetId));
		} catch (ServiceException er) {
			throw new IncidentException("Unable to send invite endpoint: " + endpointId+ " to epsw." , er, 4);
		}
	}

	/**
	 * Same as the overload above, but the invite also names a channel.
	 */
	public void inviteEndpointToIncident(String endpointId, int channel) throws IncidentException {
		try {		
			mSession.sendMessage(new InviteMember().setEndpointId(endpointId).setIncidentNetId(mIncidentNetId).setChannel(channel));
		} catch (ServiceException er) {
			throw new IncidentException("Unable to send invite endpoint: " + endpointId+ " to epsw." , er, 4);
		}
	}
	
	public void inviteTnicToIncident(String endpointId, String number) throws IncidentException {
		// The inviting endpoint is always this session's own endpoint, and the destination carries
		// the number to dial.
		InviteMember invite = new InviteMember()
		.setEndpointId(endpointId)
		.setIncidentNetId(mIncidentNetId)
		.setInvitingEndpointId(mSession.getSessionData().getEndpointId())
		.setDestination(number);		
		try {
			mSession.sendMessage(invite);
		} catch (ServiceException er) {
			throw new IncidentException("Unable to send invite tnic: " + endpointId+ " to epsw with number: " + number , er, 4);
		}
	}
	
	public void sendDtmfDigit(String endpointId, String digit)throws IncidentException {
		SendDtmfDigits dtmfDigits = new SendDtmfDigits()
		.setEndpointId(endpointId)
		.setIncidentNetId(mIncidentNetId)
		.setToneSequence(digit);
		
		try{
			mSession.sendMessage(dtmfDigits);
		} catch (ServiceException er) {
			throw new IncidentException("Unable to send dtmf digits: "+digit+" to " +mIncidentNetId, er, 4);
		}
	}
	
	public void sendRadioMonitorRequest(String endpointId, boolean enabled)throws IncidentException {
		// Sends a device control named RadioMonitor whose value is the text "true" or "false".
		BinaryControl binaryControl = new BinaryControl();
		binaryControl.setName("RadioMonitor");
		binaryControl.setVal(Boolean.toString(enabled));
		
		DeviceControlRequest request = new DeviceControlRequest()
		.setEndpointId(endpointId)
		.setIncidentNetId(mIncidentNetId)
		.setDevControl(binaryControl);
		
		try{
			mSession.sendMessage(request);
		} catch (ServiceException er) {
			throw new IncidentException("Unable to send radio request: "+enabled+" to " + endpointId, er, 4);
		}
	}
	
	public void selectExternalChannel(String endpointId, String incidentId, ChannelSelection channelSelection) throws IncidentException {
		// This uses the incidentId argument, not this instance's incident id, so it can target
		// another incident.
		SelectExternalChannel selection = new SelectExternalChannel()
		.setChannel(channelSelection.getChannel())
		.setEndpointId(endpointId)
		.setIncidentNetId(incidentId);
		
		try {
			mSession.sendMessage(selection);
		} catch (ServiceException er) {
			throw new IncidentException("Unable to send selectExternalChannel: "+channelSelection.getChannel()+" for "+endpointId+" in "+incidentId, er, 4);
		}
	}
	
	public List<UpdateIncidentNetConduit> getConduits() throws IncidentException {
		try {
			// Passes null as the conduit type, where getConduitsWithType below passes the caller's
			// type.
			List<UpdateIncidentNetConduit> conduits =  mSession.getDatabase().getIncidentDatabaseWorker().findIncidentNetConduits(mIncidentNetId, null);
			return conduits;
		} catch (ServiceException er) {
			throw new IncidentException("Unable to get conduits for incident: " + mIncidentNetId, er, 6);
		}
	}
	
	public UpdateIncidentNetConduit getConduit(IncidentMember member) throws IncidentException {
		try {
			// Looks up the single conduit by the member's endpoint id within this incident.
			UpdateIncidentNetConduit conduit =  mSession.getDatabase().getIncidentDatabaseWorker().findIncidentNetConduit(mIncidentNetId, member.getEndpointId());
			return conduit;
		} catch (ServiceException er) {
			throw new IncidentException("Unable to find conduit for "+member.getEndpointId(), er, 6);
		}		
	}
	
	public List<UpdateIncidentNetConduit> getConduitsWithType(IncidentConduitType type) throws IncidentException {
		try {
			List<UpdateIncidentNetConduit> conduits = mSession.getDatabase().getIncidentDatabaseWorker().findIncidentNetConduits(mIncidentNetId, type);
			return conduits;
		} catch (ServiceException er) {
			throw new IncidentException("Unable to get conduits for incident: " + mIncidentNetId+" with type: "+type, er, 6);
		}
	}
}
