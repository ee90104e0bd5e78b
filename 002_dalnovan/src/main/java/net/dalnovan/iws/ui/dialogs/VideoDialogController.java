/*
 * Builds and runs the video call dialog for one collaboration. A split pane holds the video item
 * on the left and, on the right, a text message list with audio controls, all colored by the
 * collaboration's state color. create loads the FXML, which runs initialize and registers the
 * controller for events, and then loadVideoContent assembles the split pane. A rotated show/hide
 * button over the video animates the divider to hide or restore the right panel. Event handlers,
 * each filtered to this collaboration or call URI, recolor the dialog, update the render id when
 * video restarts, and unregister when the video frame stops.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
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

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.video.CollabVideoEvent;
import net.dalnovan.iws.video.VideoDialogEvent;
import net.dalnovan.iws.events.ColorChangeEvent;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws.ui.element.incident.VideoItemController;
import net.dalnovan.iws.ui.element.incident.audio.AudioController;
import net.dalnovan.iws.ui.element.incident.text.ListTextMessageScrollController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class VideoDialogController implements DisposableController {

    private final static int TIME = 250;

    private static final Logger LOGGER = LogManager.getLogger(VideoDialogController.class);

    private Pair2<StackPane, VideoItemController> mVideoController;

    @FXML private VBox videoMainVBox;

    @FXML private VBox videoTitleVBox;

    @FXML private SplitPane videoSplitPane;

    @FXML private VBox videoSplitPaneVBox;

    @FXML private ImageView videoPane;

    @FXML private Button collapseButton;

    private Button mShowHideButton;
    private double mStartValue;
    private boolean mMessagePaneShowing;
    private HBox mMessageHBoxLabel;
    private Label mMessageLabel;
    private Label mShowHideButtonLabel;
    private Label mShowHideButtonArrowLabel;
    private ApplicationContext mContext;
    private int mRenderId;
    private String mCallUri;
    private Collaboration mCollaboration;

    /**
     * Returns the loaded root and its controller together. loadVideoContent must run after load,
     * because the FXML fields it uses are injected only by then. Resource and load failures
     * surface as IOException.
     */
    public static Pair2<Parent, VideoDialogController> create(Collaboration coll, String callUri, int renderId) throws IOException {
        FXMLLoader loader = new FXMLLoader(VideoDialogController.class.getResource("/layout/dialogs/view/video_dialog.fxml"));
        Parent node = loader.load();
        VideoDialogController ctrlr = loader.getController();
        ctrlr.loadVideoContent(coll, callUri, renderId);

        return new Pair2<>(node, ctrlr);
    }

    @FXML
    private void initialize() {
        // Registering with the application context lets the @Subscribe methods below receive
        // events until onVideoFrameStopped unregisters.
        this.mContext = ApplicationContext.getInstance();
        mContext.register(this);
    }

    @Override
    public void dispose() {
        // Only the video item is disposed; mVideoController is still null if dispose runs before
        // loadVideoContent has created it.
        if (mVideoController != null) {
            mVideoController.getSecond().dispose();
        }
    }

    private void loadVideoContent(Collaboration coll, String callUri, int renderId) throws IOException {
        this.mRenderId = renderId;
        this.mCallUri = callUri;
        this.mCollaboration = coll;

        // The handler captures the renderId argument of this call, so it keeps passing the initial
        // id even after onVideoFrameStarted gives the video item a new one.
        collapseButton.setOnAction(event -> {
            mContext.getPresenceManager().collapseVideo(mCollaboration, renderId, callUri, true);
        });

        // The video item starts with its overflow and simple overlay hidden and its audio controls
        // shown, which matches the collapsed-panel state that the deferred hideMessagePanel call
        // sets up.
        mVideoController = VideoItemController.create(coll, false);
        mVideoController.getSecond().setOverflowVisible(false);
        mVideoController.getSecond().setAudioControlsVisible(true);
        mVideoController.getSecond().setOverlaySimpleVisible(false);
        mVideoController.getSecond().setRenderId(mCallUri, mRenderId);

        StackPane videoPane = mVideoController.getFirst();
        // Must run before the next lines, because it creates mShowHideButton, which they position.
        loadMessageCollapseButton();
        StackPane.setAlignment(mShowHideButton, Pos.TOP_RIGHT);
        StackPane.setMargin(mShowHideButton, new Insets(60.0, 0.0, 0.0, 0.0));

        // The button sits over the video in its StackPane, at the top-right corner and 60 px down.
        videoPane.getChildren().add(mShowHideButton);

        // The AnchorPane is anchored on all four edges so the video fills split item 0, and its 20
        // px minimum keeps that side from shrinking to nothing.
        AnchorPane splitItem = new AnchorPane();
        splitItem.setMinHeight(20.0);
        splitItem.setMinWidth(20.0);
        AnchorPane.setBottomAnchor(videoPane, 0.0);
        AnchorPane.setLeftAnchor(videoPane, 0.0);
        AnchorPane.setRightAnchor(videoPane, 0.0);
        AnchorPane.setTopAnchor(videoPane, 0.0);
        splitItem.getChildren().add(videoPane);
        videoSplitPane.getItems().add(splitItem);

        // Builds the right-side panel, split item 1, as a header label, then the growing message
        // list, then the audio controls.
        VBox incidentRight = new VBox();
        mMessageHBoxLabel = new HBox();
        mMessageHBoxLabel.setPadding(new Insets(2.0, 0.0, 2.0, 0.0));
        mMessageHBoxLabel.setAlignment(Pos.CENTER);
        mMessageLabel = new Label();
        mMessageLabel.textProperty().bind(LocaleManager.bindMessage("label_text_messages"));
        mMessageHBoxLabel.getChildren().add(mMessageLabel);
        incidentRight.getChildren().add(mMessageHBoxLabel);

        // The message list is set up for the same collaboration and takes all spare vertical space
        // in the panel.
        FXMLLoader loaderMessageHboxScroll = new FXMLLoader(this.getClass().getResource("/layout/incident/text/list_text_message_scroll.fxml"));
        Pane messageHboxScroll = loaderMessageHboxScroll.load();
        ListTextMessageScrollController messageScrollController = loaderMessageHboxScroll.getController();
        messageScrollController.setup(coll);
        VBox.setVgrow(messageHboxScroll, Priority.ALWAYS);
        incidentRight.getChildren().add(messageHboxScroll);

        // When the window resizes, the right panel keeps its size and the video side takes up the
        // change.
        SplitPane.setResizableWithParent(incidentRight, false);

        FXMLLoader loaderAudioOuter = new FXMLLoader(this.getClass().getResource("/layout/incident/audio/incident_audio.fxml"));
        Node audioOuter = loaderAudioOuter.load();
        audioOuter.setStyle("-fx-background-color: #3A3A3A; -fx-padding: 4 4 2 4");
        AudioController audioController = loaderAudioOuter.getController();
        audioController.setup(coll);
        incidentRight.getChildren().add(audioOuter);
        videoSplitPane.getItems().add(incidentRight);
        // The video initially gets 60 percent of the width; hideMessagePanel later records this
        // position in mStartValue.
        videoSplitPane.setDividerPosition(0, 0.6);
        // Coloring comes last because setColor styles the header label, message label and
        // show/hide button created above.
        RgbColor col = mContext.getCollaborationState(coll.getUuid());
        setColor(col);
    }

    private void loadMessageCollapseButton() throws IOException {
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/layout/incident/video_message_collapse.fxml"));
        HBox vbox = loader.load();
        // Rotating by 270 degrees turns the text to run vertically; wrapping the box in a Group
        // lets the button size itself to the rotated bounds.
        vbox.setRotate(270.0);

        // The FXML layout must have the text label as its first child and the arrow label as its
        // second, or these casts fail.
        mShowHideButtonLabel = (Label)vbox.getChildren().get(0);
        mShowHideButtonLabel.textProperty().bind(LocaleManager.bindMessage("label_message"));

        mShowHideButtonArrowLabel = (Label)vbox.getChildren().get(1);

        mShowHideButton = new Button();
        mShowHideButton.setGraphic(new Group(vbox));
        mShowHideButton.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
        mShowHideButton.setOpacity(0.66);

        // Deferred rather than called now, because at this point the split pane has no items or
        // divider yet, and hideMessagePanel reads divider 0 and item 1.
        FxUtils.runLater(this::hideMessagePanel);

        // mMessagePaneShowing sets the direction of each click; it starts false.
        mShowHideButton.setOnAction(event -> {
            if (mMessagePaneShowing) {
                hideMessagePanel();
            } else {
                showMessagePanel();
            }
        });
    }

    private void hideMessagePanel() {
        mMessagePaneShowing = false;
        mShowHideButtonArrowLabel.setGraphic(new ImageView(new Image(this.getClass().getResourceAsStream("/images/button/collapse-dark.png"))));

        // Saves the divider position so showMessagePanel can return to it. For example, 0.6 is
        // stored, the divider slides to 1 over 250 ms, and a later show slides it back to 0.6.
        mStartValue = videoSplitPane.getDividers().get(0).getPosition();
        // The right panel stops taking part in layout at once, while the slide is still running.
        videoSplitPane.getItems().get(1).setManaged(false);
        KeyValue kv = new KeyValue(videoSplitPane.getDividers().get(0).positionProperty(), 1);
        Timeline hideTimeline = new Timeline(new KeyFrame(Duration.millis(TIME), kv));

        // The button stays disabled until the timeline ends, so a click cannot start a second
        // animation over the first. The dividers ignore the mouse so the collapsed panel cannot be
        // dragged open.
        mShowHideButton.setDisable(true);
        videoSplitPaneVBox.lookupAll(".split-pane-divider").forEach(node -> node.setMouseTransparent(true));
        hideTimeline.setOnFinished(event -> mShowHideButton.setDisable(false));
        hideTimeline.play();

        // While the panel and its audio controls are collapsed, the video item shows its own audio
        // controls; showMessagePanel reverses this.
        mVideoController.getSecond().setAudioControlsVisible(true);
    }

    private void showMessagePanel() {
        mMessagePaneShowing = true;
        mShowHideButtonArrowLabel.setGraphic(new ImageView(new Image(this.getClass().getResourceAsStream("/images/button/expand-dark.png"))));

        KeyValue kv = new KeyValue(videoSplitPane.getDividers().get(0).positionProperty(), mStartValue);
        Timeline showTimeline = new Timeline(new KeyFrame(Duration.millis(TIME), kv));

        // The dividers become draggable again at once, but the panel regains layout only after the
        // slide finishes.
        videoSplitPaneVBox.lookupAll(".split-pane-divider").forEach(node -> node.setMouseTransparent(false));
        mShowHideButton.setDisable(true);
        showTimeline.setOnFinished(event -> {
            videoSplitPane.getItems().get(1).setManaged(true);
            mShowHideButton.setDisable(false);
        });
        showTimeline.play();
        mVideoController.getSecond().setAudioControlsVisible(false);
    }

    /**
     * Derives three hex colors from one RGB value: the main color, a darker shade for the top of
     * the title gradient, and a text color that ColorStyles.contrastTextColor computes from the
     * main color.
     */
    private void setColor(RgbColor color) {
        Color mainColor = Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
        String colorHex = ColorStyles.toHex(mainColor);
        String secondaryColorHex = ColorStyles.toHex(ColorStyles.darken(mainColor));
        String contrastTextColorHex = ColorStyles.contrastTextColor(mainColor);
        videoTitleVBox.setStyle("-fx-background-color: linear-gradient(" + secondaryColorHex + " 0%, " + colorHex + " 100%)");
        videoMainVBox.setStyle("-fx-background-color: " + colorHex);
        mMessageHBoxLabel.setStyle("-fx-background-color: " + colorHex);
        mMessageLabel.setStyle("-fx-text-fill: " + contrastTextColorHex);
        mShowHideButton.setStyle("-fx-background-color: " + colorHex);
        mShowHideButtonLabel.setStyle("-fx-text-fill: " + contrastTextColorHex);
    }

    @Subscribe
    public void onIncidentColorChange(final ColorChangeEvent event) {
        // Events for other collaborations are ignored by comparing UUIDs.
        if (!event.getCollaboration().getUuid().equals(mCollaboration.getUuid())) {
            return;
        }
        setColor(event.getColor());
    }

    @Subscribe
    public void onVideoFrameStopped(VideoDialogEvent event) {
        // Only the stop event for this dialog's call URI unregisters the controller; after that,
        // no color or render-id events reach it.
        if (!event.getCallUri().equals(mCallUri)) {
            return;
        }
        mContext.unregister(this);
    }

    @Subscribe
    public void onVideoFrameStarted(CollabVideoEvent event) {
        // A restarted video for this call URI may carry a new render id, which is passed on to the
        // video item.
        if (!event.getCallUri().equals(mCallUri)) {
            return;
        }
        mVideoController.getSecond().setRenderId(mCallUri, event.getRenderId());
    }
}
