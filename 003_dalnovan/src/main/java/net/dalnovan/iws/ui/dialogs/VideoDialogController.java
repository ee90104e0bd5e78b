/*
 * Builds the content of the video dialog: a split pane with the member's video on the left and, on
 * the right, the incident's text messages above its audio controls. A vertical "message" button
 * laid over the video slides the divider to hide or reveal that right pane. setIncident must be
 * called after the FXML fields are injected, because it wires the collapse button, fills the split
 * pane and styles the nodes. The controller then follows incident color changes and unsubscribes
 * when a video in its incident collapses. shutdownVideo passes the dialog's shutdown on to the
 * embedded video item.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.controllers.incident.audio.AudioController;
import net.dalnovan.iws.ui.controllers.incident.text.ListTextMessageScrollController;
import net.dalnovan.iws.ui.controllers.incident.video.ItemVideoController;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoCollapseEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VideoDialogController implements EventListener {

	/**
	 * Length in milliseconds of the divider slide, used by both hide and show.
	 */
	private final static int TIME = 250;
	
	private Logger LOGGER = LogManager.getLogger(VideoDialogController.class);
	
	private ItemVideoController mVideoController;
	private IncidentMember mIncidentMember;
	private IncidentContext mIncidentContext;
	
	@FXML private VBox videoMainVBox;
	@FXML private VBox videoTitleVBox;
	@FXML private SplitPane videoSplitPane;
	@FXML private VBox videoSplitPaneVBox;
	@FXML private Button collapseButton;
	@FXML private ImageView collapseImageView;
	
	private Button mShowHideButton;
	/**
	 * Divider position saved by each hide, so the next show slides back to it.
	 */
	private double mStartValue;
	/**
	 * Chooses which way the overlay button toggles; hideMessagePanel clears it and
	 * showMessagePanel sets it.
	 */
	private boolean mMessagePaneShowing;

	private HBox mMessageHBoxLabel;
	private Label mMessageLabel;
	private Label mShowHideButtonLabel;
	private Label mShowHideButtonArrowLabel;
	
	@FXML
	private void initialize() {
		
	}

	/**
	 * The order matters: setColor runs after loadVideoContent because it styles the labels and the
	 * button that loadVideoContent creates.
	 */
	public void setIncident(IncidentContext incidentContext, IncidentMember incidentMember) {
		mIncidentContext = incidentContext;
		mIncidentMember = incidentMember;
		mIncidentContext.getWorkspaceContext().addEventLisntener(this);
		try {
			loadVideoContent();
		} catch (IOException e) {
			LOGGER.debug("Unable to create Video Dialog", e);
		}
		setColor(mIncidentContext.getIncidentColor());
		collapseButton.setOnAction(action->{
			LOGGER.debug("Collapse button clicked on external video: " + mIncidentMember.getEndpointId());
			// This only asks the video manager to collapse; the window itself closes in
			// VideoDialog.onEvent when a matching VideoCollapseEvent arrives.
			mIncidentContext.getVideoManager().collapseVideo(mIncidentMember);
		});
	}

	@SuppressWarnings("unchecked")
	private void loadVideoContent() throws IOException {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/video/item_video.fxml"));
		// The root of the video item must be a StackPane, because the show/hide button is stacked
		// on top of it.
		StackPane videoContent = loader.load();
		mVideoController = loader.getController();
		mVideoController.setIncidentContext(mIncidentContext, mIncidentMember, false);
		mVideoController.setOverflowVisible(false);
		mVideoController.setAudioControlsVisible(true);
		mVideoController.setOverlaySimpleVisible(false);
		// The button has to exist before it can be aligned and added, so it is built first.
		loadMessageCollapseButton();
		StackPane.setAlignment(mShowHideButton, Pos.TOP_RIGHT);
		// The 60 px top margin sets the button below the top-right corner of the video.
		StackPane.setMargin(mShowHideButton, new Insets(60, 0, 0, 0));
		videoContent.getChildren().add(mShowHideButton);
		
		// Anchored on all four sides at 0, the video fills the first split item; the 20 px minimum
		// keeps that item from shrinking to nothing.
		AnchorPane anchorPane = new AnchorPane();
		anchorPane.setMinHeight(20);
		anchorPane.setMinWidth(20);
		AnchorPane.setBottomAnchor(videoContent, 0d);
		AnchorPane.setLeftAnchor(videoContent, 0d);
		AnchorPane.setRightAnchor(videoContent, 0d);
		AnchorPane.setTopAnchor(videoContent, 0d);
		anchorPane.getChildren().add(videoContent);
		videoSplitPane.getItems().add(anchorPane);
		
		VBox vBox = new VBox();
		mMessageHBoxLabel = new HBox();
		mMessageHBoxLabel.setPadding(new Insets(2, 0, 2, 0));
		mMessageHBoxLabel.setAlignment(Pos.CENTER);
		mMessageLabel = new Label();
		mMessageLabel.textProperty().bind(I18N.createStringBinding("label_text_messages"));
		mMessageHBoxLabel.getChildren().add(mMessageLabel);
		vBox.getChildren().add(mMessageHBoxLabel);
		loader = new FXMLLoader(getClass().getResource("/layout/incident/text/list_text_message_scroll.fxml"));
		Pane messagePane = loader.load();
		ListTextMessageScrollController controller = loader.getController();
		controller.setIncidentContext(mIncidentContext);
		VBox.setVgrow(messagePane, Priority.ALWAYS);
		vBox.getChildren().add(messagePane);
		// With this false, resizing the dialog leaves the message column's width alone, so the
		// extra space goes to the video.
		SplitPane.setResizableWithParent(vBox, false);
		
		loader = new FXMLLoader(getClass().getResource("/layout/incident/audio/incident_audio.fxml"));
		Node node = loader.load();
		node.setStyle("-fx-background-color: #3A3A3A; -fx-padding: 4 4 2 4");
		AudioController audioController = loader.getController();
		audioController.setIncidentContext(mIncidentContext);
		vBox.getChildren().add(node);

		// Item order is relied on: index 0 is the video and index 1 this column, which hide and
		// show reach through getItems().get(1) and divider 0.
		videoSplitPane.getItems().add(vBox);
		// A position of 0.6 gives the video 60%; at the initial 600 px width that is about 360 px.
		videoSplitPane.setDividerPosition(0, 0.6);
	}

	private void loadMessageCollapseButton() throws IOException {
		FXMLLoader loader = new FXMLLoader(
				getClass().getResource("/layout/button/view/video_message_collapse.fxml"));
		HBox hBox = loader.load();
		// The rotation turns the label to read vertically; wrapping it in a Group makes the button
		// size itself to the rotated bounds.
		hBox.setRotate(270);
		// The FXML must hold two Labels as its first two children, text first and arrow second;
		// anything else fails this cast.
		mShowHideButtonLabel = (Label)hBox.getChildren().get(0);
		mShowHideButtonLabel.textProperty().bind(I18N.createStringBinding("label_message"));
		mShowHideButtonArrowLabel = (Label)hBox.getChildren().get(1);
		mShowHideButton = new Button();
		mShowHideButton.setGraphic(new Group(hBox));
		mShowHideButton.setPadding(new Insets(0, 0, 0, 0));
		mShowHideButton.setOpacity(0.66d);
		// The panel starts hidden; the call is queued through UiRunner rather than made directly.
		UiRunner.run(this::hideMessagePanel);
		mShowHideButton.setOnAction(action->{
			if (mMessagePaneShowing)
				hideMessagePanel();
			else
				showMessagePanel();
		});
	}

	private void hideMessagePanel() {
		mMessagePaneShowing = false;
		ImageView collapseView = 
				new ImageView(new Image(getClass().getResourceAsStream("/images/button/collapse-dark.png")));
		mShowHideButtonArrowLabel.setGraphic(collapseView);
		// The position is saved before sliding to 1, so a later show returns there; for example
		// 0.6 slides to 1 and back to 0.6.
		mStartValue = videoSplitPane.getDividers().get(0).getPosition();
		// Once unmanaged, the message column no longer takes layout space while it is off-screen.
		videoSplitPane.getItems().get(1).setManaged(false);
		// Slide the divider all the way over so the message pane is hidden
		KeyValue keyValue = new KeyValue(videoSplitPane.getDividers().get(0).positionProperty(), 1);
		
		Timeline timeline = new Timeline(new KeyFrame(Duration.millis(TIME), keyValue));
		// The button stays disabled while the animation runs, so no second timeline can start
		// until onFinished enables it again.
		mShowHideButton.setDisable(true);
		// The dividers are found by CSS class under videoSplitPaneVBox and made mouse-transparent,
		// so the hidden pane can't be dragged back open.
		videoSplitPaneVBox.lookupAll(".split-pane-divider").forEach(div->{
			div.setMouseTransparent(true);
		});
		timeline.setOnFinished(action->{
			mShowHideButton.setDisable(false);
		});
		timeline.play();
		// While the panel that holds AudioController is hidden, the video's own audio controls are
		// shown; showMessagePanel reverses this.
		mVideoController.setAudioControlsVisible(true);
	}

	private void showMessagePanel() {
		mMessagePaneShowing = true;
		ImageView expandView = 
				new ImageView(new Image(getClass().getResourceAsStream("/images/button/expand-dark.png")));
		mShowHideButtonArrowLabel.setGraphic(expandView);
		KeyValue keyValue = new KeyValue(videoSplitPane.getDividers().get(0).positionProperty(), mStartValue);
		Timeline timeline = new Timeline(new KeyFrame(Duration.millis(TIME), keyValue));
		videoSplitPaneVBox.lookupAll(".split-pane-divider").forEach(div->{
			div.setMouseTransparent(false);
		});
		mShowHideButton.setDisable(true);
		timeline.setOnFinished(action->{
			// Managed is restored only after the slide ends, so the column rejoins layout at its
			// final width.
			videoSplitPane.getItems().get(1).setManaged(true);
			mShowHideButton.setDisable(false);
		});
		timeline.play();
		mVideoController.setAudioControlsVisible(false);
	}

	public void shutdownVideo() {
		// This can be null if loadVideoContent failed before it ran.
		if (mVideoController != null) {
			LOGGER.debug("Shutting down video");
			mVideoController.shutdownVideo();
		}
	}
	
	private void setColor(IncidentColor incidentColor) {
		// Color.rgb expects each component in the range 0 to 255 and throws
		// IllegalArgumentException otherwise.
		Color color = Color.rgb(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue());
		String hexColor = ColorUtil.colorToHex(color);
		String textColor = ColorUtil.generateTextStyle(color);

		videoTitleVBox.setStyle("-fx-background-color: " + hexColor);
		videoMainVBox.setStyle("-fx-background-color: " + hexColor);
		
		mMessageHBoxLabel.setStyle("-fx-background-color: " + hexColor);
		mMessageLabel.setStyle("-fx-text-fill: " + textColor);
		mShowHideButton.setStyle("-fx-background-color: " + hexColor);
		mShowHideButtonLabel.setStyle("-fx-text-fill: " + textColor);
		
		
		// The collapse icon comes in a dark and a light version, picked by ColorUtil.useDark for
		// the incident color.
		if (ColorUtil.useDark(mIncidentContext.getIncidentColor())) {
			collapseImageView.setImage(new Image("/images/button/video_collapse_dark.png"));
		} else {
			collapseImageView.setImage(new Image("/images/button/video_collapse_light.png"));			
		}
	}

	@Override
	public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
		switch (event.getEventType()) {
		case VideoCollapseEvent:
			VideoCollapseEvent collapseEvent = (VideoCollapseEvent)event;
			// The match is on incident net id only, so a collapse of any member's video in the
			// same incident unsubscribes this controller.
			if (StringUtils.equals(collapseEvent.getMember().getIncidentNetId(), mIncidentMember.getIncidentNetId())) {
				mIncidentContext.getWorkspaceContext().removeEventListener(this);
			}
			break;
		case IncidentColorChange:
			IncidentColorChangeEvent colorChangeEvent = (IncidentColorChangeEvent)event;
			if (StringUtils.equals(colorChangeEvent.getIncidentNetId(), mIncidentMember.getIncidentNetId())) {
				// The style changes are passed through UiRunner instead of being applied on the
				// thread that delivered the event.
				UiRunner.run(()->setColor(colorChangeEvent.getIncidentColor()));
			}
			break;
		default:
			LOGGER.debug("Unhandled event type: " + event.getEventType());
			break;
		}	
	}

	@Override
	public List<EventType> getNotifyTypes() {
		// A new list on each call, naming the two event types onEvent handles.
		List<EventType> eventTypes = new ArrayList<>();
		eventTypes.add(EventType.IncidentColorChange);
		eventTypes.add(EventType.VideoCollapseEvent);
		return eventTypes;
	}
}
