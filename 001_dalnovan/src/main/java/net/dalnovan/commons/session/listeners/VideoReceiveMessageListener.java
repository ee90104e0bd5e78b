/*
 * Follows one named conduit of one incident on behalf of a VideoReceiveListener, held by weak
 * reference so this object does not keep it alive. Each incoming conduit update, conduit removal,
 * flow status or user message is checked against the stored incident net id and conduit name. The
 * first qualifying update or connected status calls onVideoStart once. Removal, an idle or failed
 * flow with receive disabled, or matching error text calls onVideoStop and unregisters this object
 * from both the session and the controller. Exceptions from the handlers are reported to the
 * session's error controller.
 */
package net.dalnovan.commons.session.listeners;

import java.lang.ref.WeakReference;

import net.dalnovan.commons.listeners.VideoReceiveListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.ConduitFlowStatus;
import net.dalnovan.commons.xml.message.RemoveIncidentNetConduit;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;
import net.dalnovan.commons.xml.message.UserMessage;

public class VideoReceiveMessageListener implements XmlMessageEventListener {
	
	private WeakReference<VideoReceiveListener> mReference;
	private EPSWSession mSession;
	private String mIncidentId;
	private String mConduit;
	private IncidentListenerController mController;
	
	/**
	 * Only ever set to true, so at most one onVideoStart call is made, whichever path fires first.
	 */
	private volatile boolean mHasStarted;

	public VideoReceiveMessageListener(EPSWSession session, VideoReceiveListener listener, String incidentNetId, String conduitName, IncidentListenerController controller) {
		mSession = session;
		mReference = new WeakReference<VideoReceiveListener>(listener);
		mIncidentId = incidentNetId;
		mConduit = conduitName;
		mController = controller;
	}

	@Override
	public MessageFilter filter() {
		return new BasicMessageFilter()
			.addMessageType(MessageType.UpdateIncidentNetConduit)
			.addMessageType(MessageType.RemoveIncidentNetConduit)
			.addMessageType(MessageType.ConduitFlowStatus)
			.addMessageType(MessageType.UserMessage);
	}

	@Override
	public void onMessage(XmlEventMessage message) {
		try {
			if (message != null && message.getMessage() != null && mSession != null) {
				MessageType messageType = message.getMessage().getMessageType();
				switch (messageType) {
				case UpdateIncidentNetConduit:
					handleUpdateIncidentNetConduit((UpdateIncidentNetConduit) message.getMessage());
					break;
				case RemoveIncidentNetConduit:
					handleRemoveIncidentNetConduit((RemoveIncidentNetConduit) message.getMessage());
					break;
				case ConduitFlowStatus:
					handleConduitFlowStatus((ConduitFlowStatus) message.getMessage());
					break;
				case UserMessage:
					handleUserMessage((UserMessage) message.getMessage());
					break;
					default:
				}			
			}
		}
		catch (Exception er) {
			mSession.getErrorController().onError(3, "Critical error in VideoReceive callback: " + mReference.get(), new ServiceException(er));
		}
	}

	@Override
	public void shutdown(String reason) {
	}
	
	private void handleUpdateIncidentNetConduit(UpdateIncidentNetConduit conduit) {
		// Both the incident id and the conduit name must match; updates for other conduits are
		// ignored.
		if (mIncidentId.equals(conduit.getIncidentNetId()) && mConduit.equals(conduit.getName())) {
			// Only video conduits whose flow contains "://" qualify, and that flow string is
			// passed to onVideoStart.
			if ("video".equalsIgnoreCase(conduit.getType()) && conduit.getFlow() != null && conduit.getFlow().contains("://")) {
				if (!mHasStarted) {
					mHasStarted = true;			
					VideoReceiveListener listener = mReference.get();
					if (listener != null) {
						listener.onVideoStart(conduit.getFlow());
					}
				}
			}
		}
	}
	
	private void handleRemoveIncidentNetConduit(RemoveIncidentNetConduit conduit) {
		if (mIncidentId.equals(conduit.getIncidentNetId()) && mConduit.equals(conduit.getName())) {
			VideoReceiveListener listener = mReference.get();
			if (listener != null) {
				listener.onVideoStop();
			}
			
			removeListener();
		}
	}
	
	private void handleConduitFlowStatus(ConduitFlowStatus conduitFlowStatus) {
		if (mIncidentId.equals(conduitFlowStatus.getIncidentNetId()) && mConduit.equals(conduitFlowStatus.getConduit())) {
			// Idle or failed alone does not stop playback; receive must also be disabled.
			if ("idle".equalsIgnoreCase(conduitFlowStatus.getFlowState()) || "failed".equalsIgnoreCase(conduitFlowStatus.getFlowState())) {
				if (!conduitFlowStatus.isRxEnable()) {
					VideoReceiveListener listener = mReference.get();
					if (listener != null) {
						listener.onVideoStop();
					}
					
					removeListener();
				}
			}
			else if (!mSession.getInfo().useConnectionServer()) {
				if (conduitFlowStatus.isRxEnable() && "connected".equalsIgnoreCase(conduitFlowStatus.getFlowState())) {
					if (!mHasStarted) {
						mHasStarted = true;
						VideoReceiveListener listener = mReference.get();
						if (listener != null) {
							listener.onVideoStart();
						}
					}
				}
			}
		}
	}
	
	private void handleUserMessage(UserMessage userMessage) {
		if (userMessage.getText().contains("cannot be contacted to request this video.")) {
			// For conduit "a/b/c" the text is searched for "b:c"; a name with fewer than three
			// segments skips this check.
			String[] split = mConduit.split("/");
			if (split.length >= 3) {
				String formatedName = split[1] + ":" + split[2];
				if (userMessage.getText().contains(formatedName)) {
					stopAndRemoveListener();
				}
			}
		}
		// Evaluated independently of the first check, so one message can match both.
		if (userMessage.getText().contains("Error playing video from source")) {
			if (userMessage.getText().contains(mConduit)) {
				stopAndRemoveListener();
			}
		}
	}

	private void stopAndRemoveListener() {
		VideoReceiveListener listener = mReference.get();
		if (listener != null) {
			listener.onVideoStop();
		}
		
		removeListener();
	}
	
	/**
	 * The controller is optional; the session registration is always removed.
	 */
	private void removeListener() {
		mSession.removeListener(this);
		if (mController != null) {
			mController.removeListener(this);
		}
	}
}
