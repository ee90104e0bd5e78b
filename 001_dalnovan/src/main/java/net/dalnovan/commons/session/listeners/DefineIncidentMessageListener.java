/*
 * Enriches each incoming incident-net definition and republishes it to the session. For a
 * talkgroup on a session that uses the connection server, onMessage takes the type and creator
 * from the stored talkgroup, or failing that from metadata fetched over the TIM connection. Other
 * talkgroups become ad hoc, and non-talkgroups become plain incidents. The result is then stored
 * through the incident database worker and broadcast as a ProducedDefineIncident.
 */
package net.dalnovan.commons.session.listeners;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.commons.http.message.TalkgroupMetadata;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.DefineIncidentNet;
import net.dalnovan.commons.xml.message.client.ProducedDefineIncident;

public class DefineIncidentMessageListener implements XmlMessageEventListener {
	private EPSWSession mSession;

	public DefineIncidentMessageListener(EPSWSession session) {
		mSession = session;
	}

	@Override
	public MessageFilter filter() {
		return new BasicMessageFilter().addMessageType(MessageType.DefineIncidentNet);
	}

	@Override
	public void onMessage(XmlEventMessage message) {
		if (message != null && message.getMessage() != null && mSession != null) {
			// The unchecked cast relies on the filter requesting only DefineIncidentNet messages.
			DefineIncidentNet defineIncidentNet = (DefineIncidentNet) message.getMessage();
			try {
				// set creator and type
				if (defineIncidentNet.isTalkgroup()) { // talkgroup
					if(mSession.getInfo().useConnectionServer()) {
						Talkgroup talkgroup = mSession.getDatabase().getTalkgroupDatabaseWorker().getTalkgroup(defineIncidentNet.getIncidentNetName());
						// The remote metadata lookup is made only when no talkgroup of that name
						// is stored locally; if it also returns null, type and creator stay as
						// received.
						if(talkgroup == null) {
							TalkgroupMetadata metadata = mSession.getApiConnection().getTimConnection().getMetadataForTalkgroup(defineIncidentNet.getIncidentNetName());
							if(metadata != null) {
								defineIncidentNet.setType(metadata.getType());
								defineIncidentNet.setCreator(metadata.getCreator());
							}
						} else {
							defineIncidentNet.setType(talkgroup.getType());
							defineIncidentNet.setCreator(talkgroup.getCreator());
						}
					} else { // adhoc
						defineIncidentNet.setType(Incident.Type.TALKGROUP_ADHOC);
					}
				} else {
					defineIncidentNet.setType(Incident.Type.INCIDENT);
				}
				// Reached on every path, so the incident is stored even when no type or creator
				// was found; a ServiceException here skips the broadcast below.
				mSession.getDatabase().getIncidentDatabaseWorker().updateIncident(defineIncidentNet);
				mSession.broadcastMessage(new ProducedDefineIncident(defineIncidentNet));
			} catch (ServiceException er) {
				mSession.getErrorController().onError(8, "IncidentListener - handleDefineIncidentNet() - Problem with communicating to TIM", new ServiceException(er));
			}
		}
	}

	@Override
	public void shutdown(String reason) {}
}
