/*
 * Routes session-level server messages to one SessionListener callback, and FTP conduit addresses
 * to the FtpClient. filter() names the subscribed message types and onMessage switches on the
 * type, handing each payload to a handler or straight to the callback. The handlers read the
 * shared EPSWSession for its database, endpoint id, connection info and error controller. Each
 * callback call sits in a try block, so an exception thrown by the callback is reported to the
 * session's error controller rather than escaping onMessage. A Disconnect message shuts the
 * session down instead of reaching the callback.
 */
package net.dalnovan.commons.session.listeners;

import net.dalnovan.commons.DisconnectReason;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.ftp.FtpClient;
import net.dalnovan.commons.http.message.TalkgroupMetadata;
import net.dalnovan.commons.listeners.SessionListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.ConduitControlAssociationStatus;
import net.dalnovan.commons.xml.message.CreateGlobalConduit;
import net.dalnovan.commons.xml.message.Disconnect;
import net.dalnovan.commons.xml.message.GetTokenResponse;
import net.dalnovan.commons.xml.message.InviteMember;
import net.dalnovan.commons.xml.message.RemoveIncidentMember;
import net.dalnovan.commons.xml.message.RemoveIncidentNetMember;
import net.dalnovan.commons.xml.message.UserMessage;
import net.dalnovan.commons.xml.message.ValidateTokenResponse;
import net.dalnovan.commons.xml.message.client.FtpAddrReceived;
import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.commons.xml.message.client.SipAddrReceived;

public class SessionMessageListener implements XmlMessageEventListener {
	
	/**
	 * The callback's toString is appended to this prefix so the report names the listener that
	 * threw.
	 */
	private static final String ERROR_MSG = "Critical error in Session callback: ";
	
	/**
	 * If this is null, onMessage drops every message.
	 */
	private EPSWSession mSession;
	private SessionListener mCallback;
	private FtpClient mFtpClient;
	
	public SessionMessageListener(EPSWSession session, SessionListener callback, FtpClient ftpClient) {
		mSession = session;
		mCallback = callback;
		mFtpClient = ftpClient;
	}

	@Override
	public MessageFilter filter() {
		// The switch in onMessage has a case for exactly these ten types, so the two must be
		// changed together.
		return new BasicMessageFilter()
			.addMessageType(MessageType.CreateGlobalConduit)
			.addMessageType(MessageType.InviteMember)
			.addMessageType(MessageType.UserMessage)
			.addMessageType(MessageType.Disconnect)
			.addMessageType(MessageType.ConduitControlAssociationStatus)
			.addMessageType(MessageType.RemoveIncidentNetMember)
			.addMessageType(MessageType.PRODUCED_ClientReconnecting)
			.addMessageType(MessageType.PRODUCED_ClientReconnected)
			.addMessageType(MessageType.GetTokenResponse)
			.addMessageType(MessageType.ValidateTokenResponse);
	}

	@Override
	public void onMessage(XmlEventMessage message) {
		// A null event, a null payload or a missing session is silently ignored.
		if (message != null && message.getMessage() != null && mSession != null) {
			MessageType type = message.getMessage().getMessageType();
			switch (type) {
				
			case CreateGlobalConduit:
				handleCreateGlobalConduit((CreateGlobalConduit) message.getMessage());
				break;
			case InviteMember:
				handleInviteMember((InviteMember) message.getMessage());
				break;
			case ConduitControlAssociationStatus:
				handleConduitControlAssociationStatus((ConduitControlAssociationStatus) message.getMessage());
				break;
			case RemoveIncidentNetMember:
				handleRemoveIncidentNetMember((RemoveIncidentNetMember) message.getMessage());
				break;
			case UserMessage:
				// Callback failures are wrapped in ServiceException and reported with code 3,
				// keeping the exception inside this method.
				try {
					mCallback.onUserMessage((UserMessage) message.getMessage());
				}
				catch (Exception er) {
					mSession.getErrorController().onError(3, ERROR_MSG + mCallback, new ServiceException(er));
				}
				break;
			case Disconnect:
				// Not wrapped in a try block: the session is shut down with reason EPSW_MESSAGE
				// and the cause carried by the message, and the callback is not called here.
				mSession.internalShutdown(DisconnectReason.EPSW_MESSAGE, ((Disconnect) message.getMessage()).getCause());
				break;
			case PRODUCED_ClientReconnecting:
				try {
					mCallback.onReconnecting();
				}
				catch (Exception er) {
					// The method name is added to the message so the two reconnect paths can be
					// told apart in the report.
					mSession.getErrorController().onError(3, ERROR_MSG + mCallback + " : onReconnecting", new ServiceException(er));
				}
				break;
			case PRODUCED_ClientReconnected:
				try {
					mCallback.onReconnected();
				}
				catch (Exception er) {
					mSession.getErrorController().onError(3, ERROR_MSG + mCallback + " : onReconnected", new ServiceException(er));
				}
				break;
			case ValidateTokenResponse:
				handleValidateTokenResponse((ValidateTokenResponse) message.getMessage());
				break;
			case GetTokenResponse:
				handleGetTokenResponse((GetTokenResponse) message.getMessage());				
				break;
				default:
			}
		}
	}

	@Override
	public void shutdown(String reason) {

	}
	
	/**
	 * Raises onInvite only for an incident already in the local database, and suppresses it for
	 * some talkgroups. A DaoException is reported with code 6, a ServiceException with code 8, and
	 * anything else is wrapped and reported with code 3.
	 */
	protected void handleInviteMember(InviteMember invite) {
		try {
			boolean broadcast = true;
			// An unknown incident id leaves incident null, and the invite is dropped without any
			// report.
			Incident incident = mSession.getDatabase().getIncidentDatabaseWorker().findIncident(invite.getIncidentNetId());		
			if (incident != null) {
				TalkgroupMetadata metadata = null;
				// Talkgroup metadata is fetched only when the session uses the connection server;
				// otherwise every found incident is broadcast.
				if (incident.isTalkgroup() && mSession.getInfo().useConnectionServer()) {
					metadata = mSession.getApiConnection().getTimConnection().getMetadataForTalkgroup(incident.getIncidentNetName());
					if (metadata != null) {
						// A managed talkgroup never raises an invite. An ad hoc talkgroup whose
						// creator equals this session's endpoint id is also suppressed, so a user
						// is not invited to a talkgroup they created.
						if (Incident.Type.TALKGROUP_MANAGED.equals(metadata.getType())) {
							broadcast = false;
						}
						
						if (metadata != null && Incident.Type.TALKGROUP_ADHOC.equals(metadata.getType())) {
							if (mSession.getSessionData().getEndpointId().equals(metadata.getCreator())) {
								broadcast = false;
							}	
						}
					}
				}
				if (broadcast) {
					Endpoint endpoint;
					// For a talkgroup with metadata, the talkgroup's creator is reported as the
					// inviter; otherwise it is the endpoint named in the invite.
					if (incident.isTalkgroup() && metadata != null) {
						endpoint = mSession.getDatabase().getEndpointDatabaseWorker().findEndpoint(metadata.getCreator());
					}
					else {
						endpoint = mSession.getDatabase().getEndpointDatabaseWorker().findEndpoint(invite.getInvitingEndpointId());
					}
					Invitation invitation = new Invitation();
					invitation.setIncident(incident);
					invitation.setInvitingEndpoint(endpoint);
					mCallback.onInvite(invitation);
				}
			}
		}
		catch (DaoException er) {
			mSession.getErrorController().onError(6, "Database problem in SessionMessageListener handleInviteMember!", er);
		} catch (ServiceException er) {
			mSession.getErrorController().onError(8, "Service exception in SessionMessageListener handleInviteMember!", er);
		} 
		catch (Exception er) {
			mSession.getErrorController().onError(3, ERROR_MSG + mCallback, new ServiceException(er));
		}
	}

	private void handleConduitControlAssociationStatus(ConduitControlAssociationStatus conduit) {
		try {
			// Associations without an incident net id are not forwarded.
			if (conduit.getIncidentNetId() != null) {
				mCallback.onConduitControlAssociation(conduit);
			}
		} catch (Exception er) {
			mSession.getErrorController().onError(3, ERROR_MSG + mCallback, new ServiceException(er));
		}
	}
	
	private void handleRemoveIncidentNetMember(RemoveIncidentMember member) {
		try {
			// Only removals of this session's own endpoint are relevant. The reason is compared
			// ignoring case, "InvitationTimeout" maps to a missed invite, "InvitationCancelled"
			// maps to a cancelled one, and any other reason is ignored.
			if (mSession.getSessionData().getEndpointId().equals(member.getEndpointId())) {
				if ("InvitationTimeout".equalsIgnoreCase(member.getReason())) {
					mCallback.onMissedInvite(member.getIncidentNetId());
				}
				else if ("InvitationCancelled".equalsIgnoreCase(member.getReason())) {
					mCallback.onCanceledInvite(member.getIncidentNetId());
				}
			}
		} catch (Exception er) {
			mSession.getErrorController().onError(3, ERROR_MSG + mCallback, new ServiceException(er));
		}
	}
	
	/**
	 * The flow string picks the route. "sip" is tested first, so a flow containing both "sip" and
	 * "ftp" is handled as SIP, and a flow containing neither is ignored.
	 */
	protected void handleCreateGlobalConduit(CreateGlobalConduit conduit) {
		try {
			String flow = conduit.getFlow();
			if (flow != null) {
				if (flow.contains("sip")) {
					// SIP URI, optionally followed by ";" and the transport type
					String[] uri = flow.split(";");
					SipAddrReceived sipAddrReceived = new SipAddrReceived()
						.setSipUri(uri[0])
						.setLocalAddress(mSession.getLocalAddress());
					if (uri.length > 1) {
						sipAddrReceived.setTransportType(uri[1]);
					}
					mCallback.onSipAddrReceived(sipAddrReceived);
				}
				else if (flow.contains("ftp")) {
					// FTP flows go to the FtpClient, not the callback, and carry the session's
					// password.
					FtpAddrReceived ftpAddrReceived = new FtpAddrReceived().setFtpUri(flow);
					ftpAddrReceived.setPassword(mSession.getInfo().getPassword());
					mFtpClient.onRegister(ftpAddrReceived);
				}
			}
		}
		catch (Exception er) {
			mSession.getErrorController().onError(3, ERROR_MSG + mCallback, new ServiceException(er));
		}
	}

	private void handleValidateTokenResponse(ValidateTokenResponse validateTokenResponse) {
		try {
			// Token responses are passed through unchanged; only a thrown exception is handled
			// here.
			mCallback.onValidateTokenRespnse(validateTokenResponse);
		}
		catch (Exception er) {
			mSession.getErrorController().onError(3, ERROR_MSG + mCallback, new ServiceException(er));
		}
	}

	private void handleGetTokenResponse(GetTokenResponse getTokenResponse) {
		try {
			mCallback.onGetTokenResponse(getTokenResponse);
		}
		catch (Exception er) {
			mSession.getErrorController().onError(3, ERROR_MSG + mCallback, new ServiceException(er));
		}
	}
}
