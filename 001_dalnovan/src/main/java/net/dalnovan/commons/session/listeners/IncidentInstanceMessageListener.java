/*
 * Routes incident XML messages for one incident id to a single IncidentInstanceListener, holding
 * both that listener and the session through weak references. onMessage drops everything unless
 * the session is still reachable and CONNECTED, then dispatches by message type to a handler. Each
 * handler ignores messages for other incident ids, looks up extra records through the session's
 * database workers, and calls the matching listener callback. Handlers report failures to the
 * session's error controller, with code 6 for a DaoException where they catch it separately and
 * code 3 for other exceptions wrapped in ServiceException. mVnics and mConduits remember announced
 * video conduits so that later removal messages can be matched, and a RemoveIncidentNet for this
 * incident unregisters this listener from the session.
 */
package net.dalnovan.commons.session.listeners;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentConduitType;
import net.dalnovan.commons.data.IncidentDatabaseWorker;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.commons.listeners.IncidentInstanceListener;
import net.dalnovan.commons.listeners.VideoState;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.BaseFile;
import net.dalnovan.commons.xml.message.ConduitDatagram;
import net.dalnovan.commons.xml.message.ConduitFlowStatus;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RemoveIncidentNet;
import net.dalnovan.commons.xml.message.RemoveIncidentNetConduit;
import net.dalnovan.commons.xml.message.RequestExternalChannelSelection;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;
import net.dalnovan.commons.xml.message.UpdateIncidentNetMember;
import net.dalnovan.commons.xml.message.client.ProducedRemoveIncidentMember;
import net.dalnovan.commons.xml.message.client.ProducedTextMessage;

public class IncidentInstanceMessageListener implements XmlMessageEventListener {

	/**
	 * Prefix for code-3 error reports; the handlers append the listener taken from mReference,
	 * which prints as null once it has been collected.
	 */
	private static final String ERROR_MSG = "Critical error in IncidentInstance callback: ";
	
	private String mIncidentId;
	/**
	 * Weak, so this object does not keep the incident listener alive; every handler checks get()
	 * for null before calling back.
	 */
	private WeakReference<IncidentInstanceListener> mReference;
	
	/**
	 * Maps a conduit name to its type; only handleUpdateIncidentNetConduit fills it, and only with
	 * VIDEO, so a name missing here makes handleRemoveIncidentNetConduit ignore the removal.
	 */
	private HashMap<String, IncidentConduitType> mConduits;
	/**
	 * Video conduit name to announced flag; true after onVideoAvailable has been attempted and
	 * removed again on conduit removal, which stops repeated update messages from announcing the
	 * same video twice.
	 */
	private HashMap<String, Boolean> mVnics;

	/**
	 * The session is also weak; getSession returns null after it is collected, and the handlers
	 * then return early or skip error reporting.
	 */
	private WeakReference<EPSWSession> mEpswSession;
	
	public IncidentInstanceMessageListener(EPSWSession epswSession, String incidentId, IncidentInstanceListener reference) {
		this.mIncidentId = incidentId;
		this.mReference = new WeakReference<IncidentInstanceListener>(reference);
		this.mConduits = new HashMap<String, IncidentConduitType>();
		this.mVnics = new HashMap<String, Boolean>();
		this.mEpswSession = new WeakReference<EPSWSession>(epswSession);
	}

	@Override
	public MessageFilter filter() {
		// Every type listed here has a case in onMessage; a type added here without a matching
		// case and cast there falls to default and is silently dropped.
		return new BasicMessageFilter()
			.addMessageType(MessageType.ConduitDatagram)
			.addMessageType(MessageType.ConduitFlowStatus)
			.addMessageType(MessageType.UpdateIncidentNetConduit)
			.addMessageType(MessageType.RemoveIncidentNetConduit)
			.addMessageType(MessageType.UpdateIncidentNetMember)
			.addMessageType(MessageType.PRODUCED_RemoveIncidentMember)
			.addMessageType(MessageType.RemoveIncidentNet)
			.addMessageType(MessageType.RequestExternalChannelSelection)
			.addMessageType(MessageType.PRODUCED_TextMessage)
		;			
	}

	@Override
	public void shutdown(String reason) {
		//needed for xml message event listener class
	}


	@Override
	public void onMessage(XmlEventMessage eventMessage) {		
		
		if (eventMessage == null) {
			return;
		}
		
		final EPSWSession epswSession = getSession();
		// Messages arriving while the session is not CONNECTED are discarded, not queued for
		// later.
		if ((epswSession == null) || !SessionStatus.CONNECTED.equals(epswSession.getSessionStatus())) {
			return;
		} 
		
		final Message msg = eventMessage.getMessage();
		if (msg != null) {
			final MessageType type = msg.getMessageType();
			// Each case casts to the concrete message class, relying on the message type agreeing
			// with the object's class.
			switch (type) {

				case ConduitDatagram: {
					handleConduitDatagram((ConduitDatagram) msg);
					break;
				}
				
				case ConduitFlowStatus: {
					handleConduitFlowStatus((ConduitFlowStatus) msg);
					break;
				}
				
				case UpdateIncidentNetConduit: {
					handleUpdateIncidentNetConduit((UpdateIncidentNetConduit) msg);
					break;
				}
				
				case RemoveIncidentNetConduit: {
					handleRemoveIncidentNetConduit((RemoveIncidentNetConduit) msg);
					break;
				}
				
				case PRODUCED_RemoveIncidentMember: {
					handleRemoveIncidentNetMember((ProducedRemoveIncidentMember) msg);
					break;
				}				
				
				case UpdateIncidentNetMember: {
					handleUpdateIncidentNetMember((UpdateIncidentNetMember) msg);
					break;
				}
				
				case RemoveIncidentNet: {
					handleRemoveIncidentNet((RemoveIncidentNet) msg);
					break;
				}

				case RequestExternalChannelSelection: {
					handleRequestExternalChannelSelection((RequestExternalChannelSelection) msg);
					break;
				}

				case PRODUCED_TextMessage: {
					handleTextMessage((ProducedTextMessage) msg);
					break;
				}

				default:
					break;
			}
		}
		
		
	}
	
	/**
	 * Compares by identity; a collected reference always yields false, and so does a null argument
	 * because of the null check.
	 */
	public boolean isListener(IncidentInstanceListener listener) {
		IncidentInstanceListener test = mReference.get();
		if ((test != null) && (test == listener)) {
			return true;
		}
		return false;
	}
	
	protected EPSWSession getSession() {
		return mEpswSession.get();
	}

	protected IncidentInstanceListener getIncidentInstanceListener() {
		return mReference.get();
	}

	protected void handleRemoveIncidentNet(RemoveIncidentNet msg) {
		var epswSession = getSession();
		if (epswSession == null) {
			return;
		}
		
		try {
			if (mIncidentId.equals(msg.getIncidentNetId())) {
				// Unregistering comes before the callback, so this listener is already removed
				// even if onIncidentDeleted throws.
				epswSession.removeListener(this);
				
				final IncidentInstanceListener reference = mReference.get();
				if (reference != null) {
					reference.onIncidentDeleted();
				}			
			}
		} catch (Exception er) {
			epswSession.getErrorController().onError(3, ERROR_MSG + mReference.get(), new ServiceException(er));
		}
	}	
	
	protected void handleRemoveIncidentNetMember(ProducedRemoveIncidentMember msg) {
		try {
			if (mIncidentId.equals(msg.getIncidentNetId())) {
				final IncidentInstanceListener reference = mReference.get();
				if (reference != null) {
					// Passes the whole message plus its reason; the session is needed only when
					// reporting an error.
					reference.onRemoveMember(msg, msg.getReason());
				}			
			}
		} catch (Exception er) {
			var epswSession = getSession();
			if (epswSession != null) {
				epswSession.getErrorController().onError(3, ERROR_MSG + mReference.get(), new ServiceException(er));
			}
		}
	}
	
	protected void handleUpdateIncidentNetMember(UpdateIncidentNetMember msg) {
		if (mIncidentId.equals(msg.getIncidentNetId())) {
			final IncidentInstanceListener reference = mReference.get();
			var epswSession = getSession();
			if ((reference != null)  && (epswSession != null)) {
				try {
					// The member is re-read from the database by endpoint id and incident id, not
					// taken from the message.
					reference.onUpdateMember(epswSession.getDatabase()
							.getIncidentDatabaseWorker()
							.findIncidentMember(msg.getEndpointId(), mIncidentId));
				} catch (DaoException er) {
					epswSession.getErrorController().onError(6, "Database problem in IncidentInstanceMessageListener handleUpdateIncidentNetMember!", er);
				} catch (Exception er) {
					epswSession.getErrorController().onError(3, ERROR_MSG + mReference.get(), new ServiceException(er));
				}
			}			
		}
	}
	
	protected void handleRemoveIncidentNetConduit(RemoveIncidentNetConduit msg) {
		try {
			// The type is looked up before the incident id check; only names recorded as video by
			// an earlier update lead to a callback.
			final IncidentConduitType type = mConduits.get(msg.getName());
			if (mIncidentId.equals(msg.getIncidentNetId()) && (type != null)) {
				final IncidentInstanceListener reference = mReference.get();
				if (reference != null) {
					switch(type) {
						case VIDEO: {
							// Clearing the flag lets a later update for the same name announce the
							// video again.
							mVnics.remove(msg.getName());
							reference.onVideoUnavailable(msg.getName());
							break;
						}
						default:
							break;
					}
				}			
			}
		} catch (Exception er) {
			var epswSession = getSession();
			if (epswSession != null) {
				epswSession.getErrorController().onError(3, ERROR_MSG + mReference.get(), new ServiceException(er));
			}
		}
	}
	
	protected void handleUpdateIncidentNetConduit(UpdateIncidentNetConduit msg) {
		
		var epswSession = getSession();
		var reference = getIncidentInstanceListener();
		if ((epswSession == null) || (reference == null)) {
			return;
		}
		
		try {
			// The type match ignores case, so "VIDEO" and "video" both qualify; non-video conduit
			// updates are ignored entirely.
			if ("video".equalsIgnoreCase(msg.getType()) && mIncidentId.equals(msg.getIncidentNetId())) {
				final Boolean test = mVnics.get(msg.getName());
				// Example: the first update for "cam1" finds no entry, marks it true and announces
				// it; a second update for "cam1" is skipped until a removal clears the entry.
				if ((test == null) || test == false) {
					// Both maps are updated before the database lookup, so the conduit counts as
					// announced even if the lookup throws.
					mVnics.put(msg.getName(), true);
					mConduits.put(msg.getName(), IncidentConduitType.VIDEO);
					try {
						reference.onVideoAvailable(epswSession.getDatabase()
								.getIncidentDatabaseWorker()
								.findIncidentNetConduit(mIncidentId, msg.getName()));
					} catch (DaoException er) {
						epswSession.getErrorController().onError(6, "Database issue in IncidentInstance handleUpdateIncidentNetConduit",
								er);
					}
				}
			}
		} catch (Exception er) {
			epswSession.getErrorController().onError(3, ERROR_MSG + getIncidentInstanceListener(), new ServiceException(er));			
		}
		
		
	}
	
	protected void handleConduitFlowStatus(ConduitFlowStatus msg) {
		var epswSession = getSession();
		if (epswSession == null) {
			return;
		}
		
		if (mIncidentId.equals(msg.getIncidentNetId())) {
			try {
				// Radio and icom conduits are treated as audio; any other conduit name goes to the
				// video branch below.
				if (("radio".equalsIgnoreCase(msg.getConduit())) || ("icom".equalsIgnoreCase(msg.getConduit()))) { 
					final IncidentInstanceListener reference = mReference.get();
					if (reference != null) {
						// Status for this session's own endpoint reports transmit changes; status
						// for any other endpoint reports receive changes from that endpoint.
						if (epswSession.getSessionData().getEndpointId().equals(msg.getEndpointId())) {
							if (msg.isTxEnable()) {
								reference.onAudioTransmitting(getAudioType(msg.getConduit()));
							} else if (msg.getTxEnable() != null){
								reference.onAudioTransmittingStopped(getAudioType(msg.getConduit()));
							}
						} else {
							// The sending endpoint is looked up from the database so the callback
							// receives an Endpoint rather than an id; an inactive rx flag reports
							// reception stopped.
							if (msg.isRxActive()) {
								final Endpoint endpoint = epswSession.getDatabase().getEndpointDatabaseWorker().findEndpoint(msg.getEndpointId());
								reference.onAudioReceived(endpoint, getAudioType(msg.getConduit()));
							} else if (!msg.isRxActive()) {
								final Endpoint endpoint = epswSession.getDatabase().getEndpointDatabaseWorker().findEndpoint(msg.getEndpointId());
								reference.onAudioReceivedStopped(endpoint, getAudioType(msg.getConduit()));
							}
						}
					}
					
				} else {
					if (msg.getEndpointId() != null) {
						final IncidentDatabaseWorker incidentDatabase = epswSession.getDatabase().getIncidentDatabaseWorker();
						// The endpoint id is passed in the position where
						// handleUpdateIncidentNetConduit passes the conduit name.
						final UpdateIncidentNetConduit conduit = incidentDatabase.findIncidentNetConduit(mIncidentId, msg.getEndpointId());
						if ((conduit != null) && "video".equalsIgnoreCase(conduit.getType())) {
							final IncidentInstanceListener reference = mReference.get();
							final IncidentMember member = incidentDatabase.findIncidentMember(msg.getEndpointId(), mIncidentId);
							if ((reference != null)  && (member != null)) {
								// Flow states are matched ignoring case; a state outside these
								// four produces no callback.
								if ("connected".equalsIgnoreCase(msg.getFlowState())) {
									reference.onVideoStateChanged(member, conduit, VideoState.CONNECTED);										
								} else if ("idle".equalsIgnoreCase(msg.getFlowState())) {
									reference.onVideoStateChanged(member, conduit, VideoState.IDLE);
								} else if ("proceeding".equalsIgnoreCase(msg.getFlowState())) {
									reference.onVideoStateChanged(member, conduit, VideoState.PROCEEDING);
								} else if ("notstarted".equalsIgnoreCase(msg.getFlowState())) {
									reference.onVideoStateChanged(member, conduit, VideoState.NOT_STARTED);
								}
							}
						}
					}				
				}
			} catch (DaoException er) {
				epswSession.getErrorController().onError(6, "Database issue in IncidentInstance handleConduitFlowStatus", er);
			} catch (Exception er) {
				epswSession.getErrorController().onError(3, ERROR_MSG + mReference.get(), new ServiceException(er));
			}
		} 
	}
	
	protected void handleConduitDatagram(ConduitDatagram msg) {
		var epswSession = getSession();
		if (epswSession == null) {
			return;
		}
		
		if (mIncidentId.equals(msg.getIncidentNetId())) {
			try {
				
				final IncidentInstanceListener reference = mReference.get();
				// Only datagrams on the "file" conduit that carry an object are handled.
				if ((reference != null) && (msg.getObject() != null) && ("file".equalsIgnoreCase(msg.getConduit()))) {
					final BaseFile file = msg.getObject();
					switch(file.getMessageType()) {
						case FileAvailableNotification: {
							// Availability and download responses reload the file record by
							// identifier, while unavailability passes just the identifier.
							reference.onFileAvailable(epswSession.getDatabase().getIncidentDatabaseWorker().findIncidentFile(file.getIdentifier()));
							break;
						}
						
						case FileUnavailableNotification: {
							reference.onFileUnavailable(file.getIdentifier());
							break;
						}
						
						case FileDownloadResponse: {
							reference.onFileUpdate(epswSession.getDatabase().getIncidentDatabaseWorker().findIncidentFile(file.getIdentifier()));
							break;
						}

						default:
							break;
					}
				}
			} catch (DaoException er) {
				epswSession.getErrorController().onError(6, "Database issue in IncidentInstance handleConduitDatagram", er);
			} catch (Exception er) {
				epswSession.getErrorController().onError(3, ERROR_MSG + mReference.get(), new ServiceException(er));
			}
		}
	}	
	
	/**
	 * Looks up the requesting endpoint and forwards the requested channels unchanged to the
	 * listener.
	 */
	public void handleRequestExternalChannelSelection(RequestExternalChannelSelection msg){
		var epswSession = getSession();
		if (epswSession == null) {
			return;
		}
		
		if (mIncidentId.equals(msg.getIncidentNetId())) {
			try {

				final IncidentInstanceListener reference = mReference.get();
				if (reference != null) {
					final Endpoint endpoint = epswSession.getDatabase().getEndpointDatabaseWorker().findEndpoint(msg.getEndpointId());
					reference.onRequestExternalChannel(endpoint, msg.getChannels());
				}
			} catch (DaoException er) {
				epswSession.getErrorController().onError(6, "Database issue in IncidentInstance handleRequestExternalChannelSelection",
						er);
			} catch (Exception er) {
				epswSession.getErrorController().onError(3, ERROR_MSG + mReference.get(), new ServiceException(er));
			}
		}
	}

	protected void handleTextMessage(ProducedTextMessage msg) {
		try {
			final TextMessage textMsg = msg.getTextMessage();
			// The incident id comes from the embedded TextMessage, not from the outer message, and
			// a message without one is ignored.
			if ((textMsg == null) || !mIncidentId.equals(textMsg.getIncidentNetId())) {
				return;
			}
			
			final IncidentInstanceListener reference = mReference.get();
			if (reference != null) {
				reference.onNewTextMessage(textMsg);
			}
		} catch (Exception er) {
			var epswSession = getSession();
			if (epswSession != null) {
				epswSession.getErrorController().onError(3, ERROR_MSG + mReference.get(), new ServiceException(er));
			}
		}
	}


	/**
	 * Maps "radio" to TX and "icom" to ICOM, ignoring case; anything else gives UNKNOWN, though
	 * the callers here only pass those two names.
	 */
	private AudioType getAudioType(String conduit) {
		AudioType audioType = AudioType.UNKNOWN;
		
		if ("radio".equalsIgnoreCase(conduit)) {
			audioType = AudioType.TX;
		} else if ("icom".equalsIgnoreCase(conduit)) {
			audioType = AudioType.ICOM;
		}
		return audioType;
	}		
	
}
