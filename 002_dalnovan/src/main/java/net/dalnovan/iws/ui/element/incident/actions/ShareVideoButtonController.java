/*
 * Runs a toggle button that starts and stops sharing this client's camera video into one
 * collaboration, keeping its selected, enabled and colored state in step with video media. create
 * loads the FXML, initialize registers for events and fetches the collaborations manager, and
 * setup then sets the first state and the click handler. Selecting asks the call controller for
 * video devices and, if any exist, attaches the collaboration; deselecting ends the call. mCallUri
 * is filled from a video-media-created event and cleared by shutdown, which also runs when that
 * call disconnects. Events about other collaborations enable or disable the button.
 */
package net.dalnovan.iws.ui.element.incident.actions;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.io.IOException;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;

import net.dalnovan.client.pjsipwrapper.VideoDevice;
import net.dalnovan.client.pjsipwrapper.event.CallStatusEvent;
import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;
import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.media.VideoMediaCreatedEvent;
import net.dalnovan.eii.client.event.media.VideoMediaRemovedEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.events.CollaborationShareEvent;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class ShareVideoButtonController implements DisposableController {

	private static final Logger LOGGER = LogManager.getLogger(ShareVideoButtonController.class);
	
	@FXML
	private ToggleButton toggleButton;
	@FXML
	private ImageView shareImage;

	private ApplicationContext mContext;
	private Collaboration mCollaboration;
	private CollaborationsManager mCollabManager;
	/**
	 * URI of this user's video media in the collaboration, set by onMediaCreated; while non-null,
	 * selecting shows the already-shared message instead of starting again.
	 */
	private String mCallUri;
	
	public static Pair2<ToggleButton, ShareVideoButtonController> create(Collaboration c) throws IOException {
	
		FXMLLoader loader;
		ToggleButton toggleButton = (loader = new FXMLLoader(
				ShareVideoButtonController.class.getResource("/layout/incident/actions/share_video_button.fxml"))).load();
		
		ShareVideoButtonController controller = (loader.getController());
		controller.setup(c);
		return new Pair2<>(toggleButton, controller);
	}

	@FXML
	private void initialize() {
		mContext = ApplicationContext.getInstance();
		mContext.register(this);
		mCollabManager = mContext.getClientSession().getCollaborationsManager();
		toggleButton.textProperty().bind(LocaleManager.bindMessage("button_start_video"));
	}

	@Override
	public void dispose() {
		mContext.unregister(this);
	}
	
	
	/**
	 * Re-enabling also re-runs refreshButton, which may disable the button again if a share from
	 * this device belongs to another collaboration.
	 */
	public void setDisabled(boolean disabled) {
		toggleButton.setDisable(disabled);
		if (!disabled) {
			refreshButton();
		}
	}

	private void setup(Collaboration c) {
		mCollaboration = c;
		refreshButton();
	
		toggleButton.setOnAction((e) -> {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("share video button is pressed, selected: " + toggleButton.isSelected());
			}
			if (toggleButton.isSelected()) {
				
				// Devices are fetched asynchronously and handled on the JavaFX platform scheduler;
				// startVideoShare resets the button when the list is empty.
				if (mCallUri == null) {
					((CallController) mContext.getAppServices())
					.getVideoDevices().observeOn(JavaFxScheduler.platform())
					.doOnSuccess((devices) -> startVideoShare(devices)).subscribe();
				} else {
					MessageDialog mDialog = new MessageDialog(AppController.getInstance().getMainStage(),
							AlertType.INFO, Modality.APPLICATION_MODAL);
					mDialog.setMessageBinding(LocaleManager.bindMessage("message_video_already_shared"));
					mDialog.setTitleBinding(LocaleManager.bindMessage("title_video_share"));
					mDialog.show();
				}
				// Runs right after the device request is issued, so the button is colored before
				// the list arrives; an empty list clears that style again in startVideoShare.
				setColor(mContext.getCollaborationState(mCollaboration));
			} else {
				shutdown();
			}
		});
		
		// Colors the button if refreshButton already selected it, otherwise applies the unselected
		// look.
		setColor(mContext.getCollaborationState(mCollaboration));	
	}

	private void startVideoShare(List<VideoDevice> devices) {
		// An empty list unselects the button and clears its style before telling the user no
		// camera was found.
		if (devices.size() == 0) {
			toggleButton.setSelected(false);
			toggleButton.setStyle(null);
			MessageDialog mDialog = new MessageDialog(AppController.getInstance().getMainStage(),
					AlertType.INFO, Modality.APPLICATION_MODAL);
			mDialog.setMessageBinding(LocaleManager.bindMessage("message_no_video_camera"));
			mDialog.setTitleBinding(LocaleManager.bindMessage("title_video_share"));
			mDialog.show();		
		} else {
			((CallController) mContext.getAppServices()).attachCollaboration(mCollaboration);
		}
	}

	/**
	 * Ends the call for this collaboration and forgets mCallUri; the button reset goes through
	 * FxUtils.runLater since onCallState also calls this from an event handler.
	 */
	private void shutdown() {
		((CallController) mContext.getAppServices()).endCall(mCollaboration.getUuid());
		mCallUri = null;
		FxUtils.runLater(() -> {
			toggleButton.setSelected(false);
			toggleButton.setStyle(null);
		});
	}

	/**
	 * Searches all of the user's collaborations for video media owned by this user and this
	 * device. The button is selected when the match is this collaboration and disabled when it is
	 * another; with no match it is unselected and enabled.
	 */
	private void refreshButton() {
		Collaboration sharingCollaboration = null;
		for (Collaboration c : mCollabManager.getMyCollaborations()) {
			List<Media> videoMedias = mCollabManager.getVideoMedia(c.getUuid());
			for (Media m : videoMedias) {
				if (
						m.getOwnerUuid().equals(mContext.getUserUuid()) &&
						m.getDeviceUuid().equals(mContext.getClientSession().getClientAuth().getDeviceUuid())) {
					sharingCollaboration = c;
					// Only the inner loop ends here; the outer loop goes on, so if several
					// collaborations match, the last one scanned decides.
					break;
				}
			}
		}
		toggleButton.setSelected(sharingCollaboration != null && sharingCollaboration.getUuid().equals(mCollaboration.getUuid()));
		toggleButton.setDisable(sharingCollaboration != null && !sharingCollaboration.getUuid().equals(mCollaboration.getUuid()));
	}
	
	/**
	 * When selected, light colors get #111 text and the dark camera icon, and dark colors get
	 * white text and the light icon; when unselected, the style is cleared and the dark icon
	 * shown.
	 */
	public void setColor(RgbColor color) {
		if (toggleButton.isSelected()) {
			javafx.scene.paint.Color javaColor = javafx.scene.paint.Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
			boolean isLightColor = ColorStyles.isLight(color);
			String styleWithColor = "-fx-background-color: " + ColorStyles.toHex(javaColor) 
				+ "; -fx-text-fill: " + (isLightColor ? "#111" : "#FFF");
			
			toggleButton.setStyle(styleWithColor);
			if (!isLightColor) {
				shareImage.setImage(new Image("/images/button/my_cam_light.png"));
			} else {
				shareImage.setImage(new Image("/images/button/my_cam_dark.png"));
			}
		} else {
			// no selection
			toggleButton.setSelected(false);
			shareImage.setImage(new Image("/images/button/my_cam_dark.png"));
			toggleButton.setStyle(null);
		}
	}
	
	@Subscribe
	public void onCallState(CallStatusEvent e) {
		// Only a disconnect of the call whose remote URI equals the recorded media URI ends the
		// share.
		if (mCallUri != null && mCallUri.equals(e.getRemoteUri()) && e.getStatus() == CallStatus.DISCONNECTED) {
			shutdown();
		}
	}
	
	@Subscribe
	public void onMediaCreated(VideoMediaCreatedEvent e) {
		if (e.hasError()) return;
		
		// Records the URI only for media in this collaboration owned by this user; the device is
		// not checked here.
		if (e.getMedia().getCollaborationUuid().equals(mCollaboration.getUuid())
				&& e.getMedia().getOwnerUuid().equals(mContext.getUserUuid())) {
			mCallUri = e.getMedia().getUri();
		}
	}
	
	@Subscribe
	public void onMediaRemoved(VideoMediaRemovedEvent e) {
		if (e.hasError()) return;
	
		if (e.getColllaborationUuid().equals(mCollaboration.getUuid())) {
			FxUtils.runLater(this::refreshButton);
		}		
	}
	
	@Subscribe
	public void onGetMedia(GetCollaborationMediaEvent e) {
		if (e.hasError()) return;
		
		if (e.getCollaborationUuid().equals(mCollaboration.getUuid())) {
			FxUtils.runLater(this::refreshButton);
		}		
	}
	
	@Subscribe
	public void onVideoSharing(CollaborationShareEvent e) {
		// A share in another collaboration disables this button; when that share ends,
		// setDisabled(false) re-runs refreshButton.
		if (!e.getCollaborationUuid().equals(mCollaboration.getUuid())) {
			FxUtils.runLater(() -> {
				this.setDisabled(e.isSharing());
			});
		}
	}
}
