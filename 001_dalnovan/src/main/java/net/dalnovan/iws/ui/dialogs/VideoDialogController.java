/*
 * Builds an incident video window. setIncident registers for workspace events, loads the video
 * view, a text message list and audio controls into a two-item split pane, then colors the window
 * from the incident color. A rotated button over the video slides the divider to hide or restore
 * the message side; the two animation methods share mMessagePaneShowing and mStartValue. onEvent
 * recolors on color changes for the same incident and unregisters itself on that incident's
 * collapse events. setIncident must run after FXML injection, since it fills the injected panes
 * and buttons.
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
import net.dalnovan.iws.ui.controllers.ItemVideoController;
import net.dalnovan.iws.ui.controllers.incident.AudioController;
import net.dalnovan.iws.ui.controllers.list.ListTextMessageScrollController;
import net.dalnovan.iws.ui.controllers.list.NewItemListener;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoCollapseEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VideoDialogController implements EventListener, NewItemListener {
    /**
     * Duration in milliseconds of both divider animations, hiding and showing alike.
     */
    private static final int TIME = 250; //ms

    private Logger LOGGER = LogManager.getLogger(VideoDialogController.class);

    private ItemVideoController mVideoController;
    private IncidentMember mIncidentMember;
    private IncidentContext mIncidentContext;

    @FXML
    private VBox videoMainVBox;

    @FXML
    private VBox videoTitleVBox;

    @FXML
    private SplitPane videoSplitPane;

    @FXML
    private VBox videoSplitPaneVBox;

    @FXML
    private Button collapseButton;

    /**
     * Created in loadMessageCollapseButton rather than by FXML, and stacked over the video
     * content.
     */
    private Button mShowHideButton;

    /**
     * Divider position saved by hideMessagePanel and restored by showMessagePanel. For example, if
     * the divider sits at 0.6 when hidden, it animates to 1 and later back to 0.6.
     */
    private double mStartValue;

    /**
     * False until the first show, matching the hidden state applied during setup; the button
     * action toggles on it.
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
     * Order matters here: loadVideoContent creates the nodes that setColor styles, so coloring
     * must follow loading.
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

        collapseButton.setGraphic(new ImageView(new Image("/images/button/collapse_arrow.png")));
        // This only asks the video manager to collapse. Listener removal happens in onEvent when a
        // collapse event for this incident arrives.
        collapseButton.setOnAction(event -> {
            LOGGER.debug("Collapse button clicked on external video: " + mIncidentMember.getEndpointId());
            mIncidentContext.getVideoManager().collapseVideo(mIncidentMember);
        });
    }

    /**
     * Builds the first split pane item from the video stack and the show/hide button. The second
     * holds the message header, message list and audio controls. Divider 0 sits between these two
     * items, so the 0.6 split is set after both are added.
     */
    private void loadVideoContent() throws IOException {
        var loader = new FXMLLoader(getClass().getResource("/layout/shared/view/item_video.fxml"));
        StackPane videoContent = loader.load();
        mVideoController = loader.getController();
        mVideoController.setIncidentContext(mIncidentContext, mIncidentMember, false);
        mVideoController.setOverflowVisible(false);
        mVideoController.setAudioControlsVisible(true);
        mVideoController.setOverlaySimpleVisible(false);

        loadMessageCollapseButton();

        // Pinned to the top-right of the video stack, 60 px down from its top edge.
        StackPane.setAlignment(mShowHideButton, Pos.TOP_RIGHT);
        StackPane.setMargin(mShowHideButton, new Insets(60,0,0,0));
        videoContent.getChildren().add(mShowHideButton);

        // The anchors stretch the video over the whole split pane item. The 20 px minimums keep
        // that item at least that large whichever way the divider moves.
        var anchorPane = new AnchorPane();
        anchorPane.setMinHeight(20.0);
        anchorPane.setMinWidth(20.0);
        AnchorPane.setBottomAnchor(videoContent, 0.0);
        AnchorPane.setLeftAnchor(videoContent, 0.0);
        AnchorPane.setRightAnchor(videoContent, 0.0);
        AnchorPane.setTopAnchor(videoContent, 0.0);
        anchorPane.getChildren().add(videoContent);
        videoSplitPane.getItems().add(anchorPane);

        var vBox = new VBox();
        mMessageHBoxLabel = new HBox();
        mMessageHBoxLabel.setPadding(new Insets(2, 0, 2, 0));
        mMessageHBoxLabel.setAlignment(Pos.CENTER);
        mMessageLabel = new Label();
        mMessageLabel.textProperty().bind(I18N.createStringBinding("label_text_messages"));
        mMessageHBoxLabel.getChildren().add(mMessageLabel);
        vBox.getChildren().add(mMessageHBoxLabel);

        loader = new FXMLLoader(getClass().getResource("/layout/shared/view/list_text_message_scroll.fxml"));
        Pane messagePane = loader.load();
        ListTextMessageScrollController controller = loader.getController();
        controller.setIncidentContext(mIncidentContext, this);
        VBox.setVgrow(messagePane, Priority.ALWAYS);
        vBox.getChildren().add(messagePane);
        // Keeps the message side at its size when the split pane is resized, so extra space goes
        // to the video item.
        SplitPane.setResizableWithParent(vBox, false);

        loader = new FXMLLoader(getClass().getResource("/layout/classic/view/incident_audio.fxml"));
        Node node = loader.load();
        AudioController audioController = loader.getController();
        audioController.setIncident(mIncidentContext);
        vBox.getChildren().add(node);

        videoSplitPane.getItems().add(vBox);
        videoSplitPane.setDividerPosition(0, .6);
    }

    /**
     * Relies on the FXML's HBox having the text label first and the arrow label second; the casts
     * and the arrow graphic depend on that order.
     */
    private void loadMessageCollapseButton() throws IOException {
        var loader = new FXMLLoader(getClass().getResource("/layout/button/view/video_message_collapse.fxml"));
        HBox hBox = loader.load();
        // Rotated 270 degrees for vertical text. Wrapping it in a Group makes the button size
        // itself to the rotated bounds instead of the unrotated ones.
        hBox.setRotate(270);
        mShowHideButtonLabel = (Label)hBox.getChildren().get(0);
        mShowHideButtonLabel.textProperty().bind(I18N.createStringBinding("label_message"));
        mShowHideButtonArrowLabel = (Label)hBox.getChildren().get(1);

        mShowHideButton = new Button();
        mShowHideButton.setGraphic(new Group(hBox));
        mShowHideButton.setPadding(new Insets(0, 0, 0, 0));
        mShowHideButton.setOpacity(0.66);
        // hideMessagePanel needs the split pane's second item and divider 0, which
        // loadVideoContent adds only after this method returns. This call therefore relies on
        // UiRunner running it later.
        UiRunner.run(this::hideMessagePanel);

        mShowHideButton.setOnAction(event -> {
            if (mMessagePaneShowing) {
                hideMessagePanel();
            } else {
                showMessagePanel();
            }
        });
    }

    /**
     * Saves the current divider position, takes the message side out of layout at once, and
     * animates divider 0 to 1 so the video fills the pane. The button stays disabled until the
     * animation ends, so a click mid-animation cannot store a half-way position in mStartValue.
     * Dividers become mouse transparent so the hidden side cannot be dragged open.
     */
    private void hideMessagePanel() {
        mMessagePaneShowing = false;
        mShowHideButtonArrowLabel.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/images/button/collapse-dark.png"))));

        mStartValue = videoSplitPane.getDividers().get(0).getPosition();
        videoSplitPane.getItems().get(1).setManaged(false);
        KeyValue keyValue = new KeyValue(videoSplitPane.getDividers().get(0).positionProperty(), 1);
        Timeline timeline = new Timeline(new KeyFrame(Duration.millis(TIME), keyValue));
        mShowHideButton.setDisable(true);
        videoSplitPaneVBox.lookupAll(".split-pane-divider").forEach(div -> div.setMouseTransparent(true));

        timeline.setOnFinished(event -> {
            mShowHideButton.setDisable(false);
        });
        timeline.play();

        // With the message side and its own audio controls hidden, the video's audio controls are
        // shown; showMessagePanel does the reverse.
        mVideoController.setAudioControlsVisible(true);
    }

    /**
     * Animates divider 0 back to mStartValue and makes the dividers draggable right away. The
     * message side becomes managed again only once the animation finishes.
     */
    private void showMessagePanel() {
        mMessagePaneShowing = true;
        mShowHideButtonArrowLabel.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/images/button/expand-dark.png"))));

        KeyValue keyValue = new KeyValue(videoSplitPane.getDividers().get(0).positionProperty(), mStartValue);
        Timeline timeline = new Timeline(new KeyFrame(Duration.millis(TIME), keyValue));
        videoSplitPaneVBox.lookupAll(".split-pane-divider").forEach(div -> div.setMouseTransparent(false));
        mShowHideButton.setDisable(true);
        timeline.setOnFinished(event -> {
            videoSplitPane.getItems().get(1).setManaged(true);
            mShowHideButton.setDisable(false);
        });
        timeline.play();

        mVideoController.setAudioControlsVisible(false);
    }

    public void shutdownVideo() {
        // Null when setIncident was never called or loading failed before the video controller was
        // obtained.
        if (mVideoController != null) {
            LOGGER.debug("Shutting down video");
            mVideoController.shutdownVideo();
        }
    }

    /**
     * Applies the base color to backgrounds and uses a brighter deviation of it as the top stop of
     * the title gradient. The text color derived from it goes to both labels.
     */
    private void setColor(IncidentColor incidentColor) {
        Color color = Color.rgb(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue());
        String hexColor = ColorUtil.colorToHex(color);
        String brightHexColor = ColorUtil.colorToHex(ColorUtil.generateColorDeviation(color));
        String textColor = ColorUtil.generateTextStyle(color);
        videoTitleVBox.setStyle("-fx-background-color: linear-gradient(" + brightHexColor + " 0%, " + hexColor + " 100%)");
        videoMainVBox.setStyle("-fx-background-color: " + hexColor);
        mMessageHBoxLabel.setStyle("-fx-background-color: " + hexColor);
        mMessageLabel.setStyle("-fx-text-fill: " + textColor);
        mShowHideButton.setStyle("-fx-background-color: " + hexColor);
        mShowHideButtonLabel.setStyle("-fx-text-fill: " + textColor);
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            case VideoCollapseEvent -> {
                VideoCollapseEvent collapseEvent = (VideoCollapseEvent)event;
                // Matched by incident net id rather than endpoint, so any collapse event for this
                // incident removes the listener. StringUtils.equals also counts two null ids as
                // equal.
                if (StringUtils.equals(collapseEvent.getMember().getIncidentNetId(), mIncidentMember.getIncidentNetId())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
            }
            case IncidentColorChange -> {
                IncidentColorChangeEvent colorChangeEvent = (IncidentColorChangeEvent)event;
                if (StringUtils.equals(colorChangeEvent.getIncidentNetId(), mIncidentMember.getIncidentNetId())) {
                    // Recoloring goes through UiRunner because setColor changes scene nodes.
                    UiRunner.run(() -> setColor(colorChangeEvent.getIncidentColor()));
                }
            }
            default -> {
                LOGGER.debug("Unhandled event type: " + event.getEventType());
            }
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // Builds a fresh list on each call, naming exactly the two types handled in onEvent.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.IncidentColorChange);
        eventTypes.add(EventType.VideoCollapseEvent);
        return eventTypes;
    }

    @Override
    public void onNewItems() {

    }

    @Override
    public void onAllItemsSeen() {

    }
}
