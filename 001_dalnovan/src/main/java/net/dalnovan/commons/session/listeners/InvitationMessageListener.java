/*
 * Turns InviteMember messages into Invitation objects built from the incident and inviting
 * endpoint read from the session's database. Talkgroup invitations are accepted automatically:
 * managed talkgroups always, and ad hoc ones only when this session's endpoint created them, in
 * which case a TalkgroupOnline carrying the talkgroup name is also broadcast. Every other
 * invitation for a known incident is broadcast through the session. Invitations for incident ids
 * not found in the database are dropped. Database and service exceptions go to the error
 * controller with codes 6 and 1, and other exceptions propagate to the caller.
 */
package net.dalnovan.commons.session.listeners;

import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.InviteMember;
import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.commons.xml.message.client.TalkgroupOnline;

/**
 * InvitationMessageListener handles invitations to incidents
 * from other endpoints
 */
public class InvitationMessageListener implements XmlMessageEventListener {

	private EPSWSession mSession;
	
	public InvitationMessageListener(EPSWSession session) {
		this.mSession = session;
	}
	
	@Override
	public MessageFilter filter() {
		return new BasicMessageFilter().addMessageType(MessageType.InviteMember);
	}

	@Override
	public void onMessage(XmlEventMessage eventMessage) {
		try {
			if (((eventMessage != null) && (eventMessage.getMessage() != null)) && (mSession != null)) { 
				// The cast relies on the filter admitting only InviteMember messages.
				final InviteMember msg = (InviteMember) eventMessage.getMessage();
				boolean forward = true;
					
				final Incident incident = mSession.getDatabase().getIncidentDatabaseWorker().findIncident(msg.getIncidentNetId());
				// The endpoint is set on the invitation without a null check.
				final Endpoint endpoint = mSession.getDatabase().getEndpointDatabaseWorker().findEndpoint(msg.getInvitingEndpointId());
				
				if (incident != null) {

					Invitation invitation = new Invitation();
					invitation.setIncident(incident);
					invitation.setInvitingEndpoint(endpoint);

					if (incident.isTalkgroup()) {
						//auto accept talkgroup invitations
						if (incident.getType() == Incident.Type.TALKGROUP_MANAGED) {
							mSession.getIncidentManager().acceptInvite(invitation);
							forward = false;
						}
						if (incident.getType() == Incident.Type.TALKGROUP_ADHOC) {
							// Ad hoc talkgroups created by another endpoint are not auto-accepted
							// and fall through to the broadcast below.
							if (mSession.getSessionData().getEndpointId().equals(incident.getCreator())) {
								mSession.getIncidentManager().acceptInvite(invitation);
								mSession.broadcastMessage(new TalkgroupOnline().setName(incident.getIncidentNetName()));
								forward = false;
							}
						}
					}
					
					//only forward if not auto accepted
					if (forward) {
						mSession.broadcastMessage(invitation);
					}
				}
			}
		} catch (DaoException er) {
			mSession.getErrorController().onError(6, "Database problem in Invitation listener!", er);
		} catch (ServiceException er) {
			mSession.getErrorController().onError(1, "Service exception in Invitation listener!", er);
		} 

	}

	@Override
	public void shutdown(String reason) {
		//needed for xml message event listener class
	}

}
