/*
 * Shows one incident member's video in its own decorated window, 600 by 400 to start, and ends
 * that video when the window closes or when the video is ended elsewhere. The constructor
 * subscribes to the workspace's events at once. getScene loads the layout and hands the incident
 * and member to VideoDialogController, which builds the content. A close request stops either this
 * client's own shared video or the video received from that member. A matching collapse or stopped
 * event shuts the video down, closes the window and unsubscribes.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Parent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.VideoCollapseEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoStoppedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VideoDialog extends BaseDialog implements EventListener {

	private Logger LOGGER = LogManager.getLogger(VideoDialog.class);
	
	private IncidentMember mIncidentMember;
	private IncidentContext mIncidentContext;
	private VideoDialogController mVideoController;
	/**
	 * Read once at construction; its getIvnic value is compared with the member's endpoint id to
	 * tell this client's own video from a remote one.
	 */
	private EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
	
	public VideoDialog(Stage parent, IncidentContext incidentContext, IncidentMember incidentMember) {
		super(parent);
		mIncidentMember = incidentMember;
		mIncidentContext = incidentContext;
		// The dialog receives events from construction onward, and only stopVideo removes it
		// again.
		mIncidentContext.getWorkspaceContext().addEventLisntener(this);
	}
	
	@Override
	protected Point2D initialSize() {
		return new Point2D(600, 400);
	}

	@Override
	protected Parent getScene() {
		// On a load failure the error is logged and null is returned, and mVideoController stays
		// null, which stopVideo checks for.
		Parent node = null;
		try {
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/video_dialog.fxml"));
			node = loader.load();
			mVideoController = loader.getController();
			mVideoController.setIncident(mIncidentContext, mIncidentMember);
		} catch (IOException e) {
			LOGGER.error("Unable to load video item!", e);
		}
		return node;
	}

	@Override
	protected StageStyle initializeStageStyle() {
		return StageStyle.DECORATED;
	}

	@Override
	protected void onCloseRequest() {
		LOGGER.debug("VideoDialog is requesting close... collapsing video");
		// A member whose endpoint id equals the local id is this client, so outgoing sharing
		// stops; for anyone else only receiving that member's video stops.
		if (mIncidentMember.getEndpointId().equals(mEdgeContext.getIvnic())) {
			mIncidentContext.getVideoManager().stopShareVideo();
		} else {
			mIncidentContext.getVideoManager().stopReceiveVideo(mIncidentMember);
		}
	}

	@Override
	protected String initializeTitleBar() {
		return mIncidentMember.getAgency() + ": " + mIncidentMember.getName() + " - " + mIncidentContext.getIncident().getIncidentNetName();
	}

	private void stopVideo() {
		LOGGER.debug("Closing Video dialog for " + mIncidentMember.getIncidentNetId());
		if (mVideoController != null) {
			mVideoController.shutdownVideo();
		}
		// Only close() goes through UiRunner; the listener is removed directly on the thread that
		// delivered the event.
		UiRunner.run(() -> close());
		mIncidentContext.getWorkspaceContext().removeEventListener(this);
	}
	
	@Override
	public void onEvent(Event event) {
		switch (event.getEventType()) {
		case VideoCollapseEvent:
			VideoCollapseEvent collapseEvent = (VideoCollapseEvent)event;
			// Collapse events match on member equality, while stopped events below match on
			// endpoint id and incident net id; StringUtils.equals treats two nulls as equal.
			if (collapseEvent.getMember().equals(mIncidentMember))
				stopVideo();
			break;
		case VideoStoppedEvent:
			VideoStoppedEvent stoppedEvent = (VideoStoppedEvent)event;
			if (StringUtils.equals(stoppedEvent.getEndpointId(), mIncidentMember.getEndpointId()) &&
					StringUtils.equals(stoppedEvent.getIncidentId(), mIncidentMember.getIncidentNetId()))
				stopVideo();
			break;
		default:
			LOGGER.debug("Unhandled event " + event.getEventType());
			break;
		}
	}

	@Override
	public List<EventType> getNotifyTypes() {
		// A new list on each call, naming only the two event types onEvent handles.
		List<EventType> eventTypes = new ArrayList<>();
		eventTypes.add(EventType.VideoCollapseEvent);
		eventTypes.add(EventType.VideoStoppedEvent);
		return eventTypes;
	}
}
