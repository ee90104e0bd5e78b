/*
 * Keeps at most one video dialog per call URI in a concurrent map and opens, closes or alerts in
 * response to video, call and camera events. Every map change and dialog call happens inside
 * FxUtils.runLater, while hasVideoDialog reads the map from any thread. Expand events add and show
 * a dialog. Collapse, frame-ending and call-disconnect events remove and close it by URI. Error
 * and camera-removal events only show alerts.
 */
package net.dalnovan.iws.ui.events;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dalnovan.client.pjsipwrapper.event.CallStatusEvent;
import net.dalnovan.client.pjsipwrapper.event.CallVideoSetupErrorEvent;
import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.video.VideoDialogEvent;
import net.dalnovan.iws.video.VideoStateEvent;
import net.dalnovan.iws.events.VideoCameraRemovedEvent;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;
import net.dalnovan.iws.ui.dialogs.VideoItemDialog;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

/**
 * Listens for collaboration and renders video events
 * and controls the lifecycle of video dialogs. Its responsible for 
 * creating and managing the lifecycle of video dialog objects
 *
 */
public class VideoDialogManager {

	private static final Logger log = LogManager.getLogger(VideoDialogManager.class);
	private final ApplicationContext client;
	/**
	 * Keyed by call URI; entries are added when a dialog is shown and removed before it is closed
	 * here.
	 */
	private final Map<String, VideoItemDialog> videoDialogs;

	public VideoDialogManager(ApplicationContext client) {
		this.client = client;
		this.videoDialogs = new ConcurrentHashMap<>();
		this.client.register(this);
	}

	/**
	 * Answers from the map on the caller's thread, reflecting changes made by runLater tasks that
	 * have already run.
	 */
	public final boolean hasVideoDialog(String callUri) {
		return videoDialogs.containsKey(callUri);
	}
	
	/**
	 * Handles opening or closing a video dialog.
	 */
	@Subscribe
	public void onVideoExpandCollapse(VideoStateEvent event) {
		FxUtils.runLater(() -> {
			if (!event.isCollapsed()) {
				// show the dialog
				VideoItemDialog dialog;
				// An existing dialog for the URI means the expand is ignored, so repeated expand
				// events never open a duplicate.
				if ((dialog = videoDialogs.get(event.getCallUri())) != null)
					return;
				
				log.debug("Expanding video for id: {}", event.getRenderId());
				dialog = new VideoItemDialog(AppController.getInstance().getMainStage(),
										 	 event.getCollaboration(), 
										 	 event.getCallUri(), 
										 	 event.getRenderId());
				
				// Stored before show so a removal scheduled later finds and closes it.
				videoDialogs.put(event.getCallUri(), dialog);
				dialog.show();
			} else {
				// close the dialog
				VideoItemDialog dialog = videoDialogs.remove(event.getCallUri());
				if (dialog != null) {
					log.debug("Collapsing video dialog for id: {}", event.getRenderId());
					dialog.close();
				}
			}
		});
	}

	/**
	 * Closes video dialogs when the frames have gone away.
	 */
	@Subscribe
	public void onVideoFrameEnding(VideoDialogEvent event) {
		FxUtils.runLater(() -> {
			// The dialog is closed whether or not the remote-stop alert follows.
			VideoItemDialog dialog = videoDialogs.remove(event.getCallUri());
			if (dialog != null) {
				log.debug("Closing video for id: {}", event.getRenderId());
				dialog.close();
			}
			
			EntityResponse er = ApplicationContext.getInstance().
			 			 		    getClientSession().getIdentityManager()
			 			 		    .getEntity(event.getMedia().getOwnerUuid());
			
			// Falls back to an empty name when the owner entity is not known to the identity
			// manager.
			String label = "";
			if (er != null) {
				label = er.getEntityLabel();
			}

			// StringUtils.equals tolerates a null owner or user UUID.
			if (event.isClosed() && !StringUtils.equals(event.getMedia().getOwnerUuid(), client.getUserUuid())) {

				// Do not post message if self close video happened 
				// Case above prevents message from being shown if current User 
				// is the User who sent the request
				
				MessageDialog alert = new MessageDialog(AppController.getInstance().getMainStage(), AlertType.ALERT);
				alert.setLargeTitleBinding(LocaleManager.bindMessage("title_video"));
				alert.setMessageBinding(LocaleManager.bindMessage("message_video_stopped_by_remote", label));
				alert.show();
			}
		});
	}

	
	@Subscribe
	public void onCallSetupError(CallVideoSetupErrorEvent event) {
		log.debug("Call setup failure, showing error dialog");
			// The alert is built on the FX thread; the map is not touched, so any open video
			// dialog stays open.
			FxUtils.runLater(() -> {
				MessageDialog alert = new MessageDialog(AppController.getInstance().getMainStage(), AlertType.ALERT);
				alert.setLargeTitleBinding(LocaleManager.bindMessage("title_video_share"));
				alert.setMessageBinding(LocaleManager.bindMessage("message_video_share_start_error"));
				alert.show();
			});
	}

	@Subscribe
	public void onCallStatus(CallStatusEvent event) {
		if (event.getStatus() == CallStatus.DISCONNECTED) {
			FxUtils.runLater(() -> {
				// Matched by the call's remote URI, so a dialog closes only when that URI equals
				// the call URI used as the key on expand.
				VideoItemDialog dialog = videoDialogs.remove(event.getRemoteUri());
				if (dialog != null) {
					log.info("Video has disconnected for dialog render. Removing.");
					dialog.close();
				}
			});
		}
	}

	@Subscribe
	public void onVideoShareCameraRemoved(VideoCameraRemovedEvent event) {
		FxUtils.runLater(() -> {
			MessageDialog alert = new MessageDialog(AppController.getInstance().getMainStage(), AlertType.ALERT);
			alert.setLargeTitleBinding(LocaleManager.bindMessage("title_video_share"));
			// The removed camera's name is inserted into the localized message.
			alert.setMessageBinding(LocaleManager.bindMessage("message_video_camera_removed", event.getCamera().getName()));
			alert.show();
		});
	}
}
