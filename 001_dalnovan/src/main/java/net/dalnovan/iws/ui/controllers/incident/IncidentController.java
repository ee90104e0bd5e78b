/*
 * Builds and runs the on-screen panel for one incident. setIncidentContext registers the
 * controller for workspace events, wires drag and drop, applies the incident color, loads the
 * title and audio views, and then builds the expanded body. Minimizing or maximizing strips every
 * node tagged with CLOSABLE_ID from mainVbox and re-adds either the notification bar or the list
 * panes, each built lazily once and reused afterwards. Ghost state (the local user is not a
 * member) disables and collapses most panes. Bus events are filtered by incident net id. The two
 * MessageItemListeners share one Blinker to flash pane titles until the pane is expanded.
 */
package net.dalnovan.iws.ui.controllers.incident;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.Blinker;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.controllers.ColorPickerController;
import net.dalnovan.iws.ui.controllers.ItemVideoController;
import net.dalnovan.iws.ui.controllers.button.MyMapButtonController;
import net.dalnovan.iws.ui.controllers.button.ShareVideoButtonController;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragContent;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.controllers.list.ListActivityController;
import net.dalnovan.iws.ui.controllers.list.ListFilesController;
import net.dalnovan.iws.ui.controllers.list.ListIncidentMembersController;
import net.dalnovan.iws.ui.controllers.list.ListTextMessageScrollController;
import net.dalnovan.iws.ui.controllers.list.NewItemListener;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoCollapseEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoExpandedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoStoppedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;
import net.dalnovan.iws_desktop_context.context.extra.VideoHolder;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IncidentController implements EventListener {
    /**
     * Id given to every node that setMinimized may remove; the value is the Class's toString plus
     * a suffix. The audio node and the title are never tagged, so they survive every minimize and
     * maximize.
     */
    private static final String CLOSABLE_ID = IncidentController.class + ".closable";
    /**
     * Preferred height shared by the video pane content and the message list.
     */
    private static final double DEFAULT_PANE_PREF_HEIGHT = 150d;
    /**
     * One blinker for the whole panel: started in initialize and cancelled when the incident is
     * removed. Both item listeners attach to it, so text and file titles blink in step.
     */
    private final Blinker mBlinker = new Blinker(null, 1750, 250);
    /**
     * Separate listeners for the message pane and the file pane, because each keeps its own title
     * pane and blink state.
     */
    private final MessageItemListener mTextItemListener = new MessageItemListener(mBlinker);
    private final MessageItemListener mFileItemListener = new MessageItemListener(mBlinker);
    private Logger LOGGER = LogManager.getLogger(IncidentController.class);
    private IncidentContext mIncidentContext;
    private Incident mIncident;
    private EdgeContext mEdgeContext;
    private TitledPane mMemberExpandPane;
    private TitledPane mVideoExpandPane;
    private TitledPane mMessageExpandPane;
    private TitledPane mFilesExpandPane;
    private TitledPane mEventExpandPane;
    private Node mNotificationBar;
    private HBox mButtonBar;
    private Node mColorPicker;
    private ShareVideoButtonController mShareVideoController;
    private IncidentNotificationController mNotificationController;
    private MyMapButtonController mMapButtonController;
    private AudioController mAudioController;
    /**
     * Controller of the video currently shown inside the video pane, or null when it shows
     * nothing. playIncidentVideo sets it and closeIncidentVideo clears it, both on the UI thread
     * through UiRunner.
     */
    private ItemVideoController mActiveVideoController;
    /**
     * Last ghost state passed to setIsGhostIncident, compared against so that repeated non-forced
     * calls with the same state do nothing.
     */
    private boolean mIsGhostIncident;

    /**
     * Expanded flags for each pane, written by expandedProperty listeners and read when a pane is
     * first built and when ghost state is applied; only the member pane starts expanded.
     */
    private boolean mMembersExpanded = true;
    private boolean mVideoExpanded = false;
    private boolean mFilesExpanded = false;
    private boolean mTextExpanded = false;
    private boolean mActivityExpanded = false;

    @FXML
    private VBox root;

    @FXML
    private VBox mainVbox;

    @FXML
    private VBox titleVbox;

    @FXML
    public void initialize() {
        // Lets JavaFX cache the rendered root as a bitmap, favouring drawing speed over quality.
        root.setCache(true);
        root.setCacheHint(CacheHint.SPEED);
        // initialize is invoked by FXMLLoader after the @FXML fields are injected, so the blinker
        // runs from load time, before any incident is set.
        mBlinker.start();
    }

    /**
     * Must be called once after the FXML is loaded. mIncident is set before the listener is
     * registered because onEvent compares every event against its net id.
     */
    public void setIncidentContext(IncidentContext incidentContext) {
        mIncidentContext = incidentContext;
        mIncident = incidentContext.getIncident();
        LOGGER.debug("Incident set on IncidentController: " + mIncident.getIncidentNetId());
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        mEdgeContext.getWorkspaceContext().addEventLisntener(this);
        // Drag handlers read mIncidentContext, which is already assigned at this point.
        addDragDropListener();

        try {

            // Set the color of the incident
            setColor(mIncidentContext.getIncidentColor());

            // Add incident title
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/classic/view/incident_title.fxml"));
            Node titleNode = loader.load();
            TitleController titleController = loader.getController();
            titleController.setIncidentContext(mIncidentContext);
            // The title view reports minimize toggles here, which rebuild the closable part of
            // mainVbox.
            titleController.addMinimizeListener(minimized -> {
                LOGGER.debug("Minimizing incident: "+minimized);
                setMinimized(minimized);
            });

            titleVbox.getChildren().add(titleNode);

            // Add audio control
            loader = new FXMLLoader(getClass().getResource("/layout/classic/view/incident_audio.fxml"));
            Node audioNode = loader.load();
            mAudioController = loader.getController();
            mAudioController.setIncident(mIncidentContext);
            // Added before any closable node, so the audio view stays at the top of mainVbox while
            // closable nodes are removed and appended below it.
            addNodeToIncident(audioNode);

            // Builds and adds all the expanded panes for the first time.
            setMinimized(false);
            setIsGhostIncident(!mIncidentContext.isMember(), true);

        } catch (IOException e) {
            // A failed load is only logged; the panel keeps whatever nodes were added before the
            // failure.
            LOGGER.error("Unable to load incident!", e);
        }
    }

    /**
     * Null is ignored, which matters for the video pane: it stays null when the runtime check in
     * addVideoList fails.
     */
    private void addNodeToIncident(Node node) {
        if (node != null) {
            mainVbox.getChildren().add(node);
        }
    }

    private void addDragDropListener() {
        // The string branch and the file branch are independent, so one drop can do both. The drop
        // counts as completed when either succeeds. A string that EndpointDragSerializer cannot
        // deserialize is ignored without error.
        root.setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            boolean success = false;

            LOGGER.debug("Drop detected, has string: " + db.hasString());
            if (db.hasString()) {
                LOGGER.debug("Drag contains string, " + db.getString() + " to " + mIncident.getIncidentNetId());
                if (EndpointDragSerializer.isDeserializable(db.getString())) {
                    EndpointDragContent content = EndpointDragSerializer.deserialize(mIncidentContext, db.getString());
                    content.doDrop();
                    success = true;
                }
            }

            // If dragging files, share them through the file manager
            if (db.hasFiles()) {
                LOGGER.debug("Drag contains files, adding to incident: " + mIncident.getIncidentNetId());
                List<File> files = db.getFiles();
                for (File file : files) {
                    // Each dropped file is handed to the incident's file manager one at a time.
                    mIncidentContext.getFileManager().shareFile(file);
                }
                success = true;
            }

            event.setDropCompleted(success);
            event.consume();
        });

        // Drags with neither a string nor files accept no transfer mode, so the drop handler above
        // is never reached for them.
        root.setOnDragOver(event -> {
            if (event.getDragboard().hasString()) {
                event.acceptTransferModes(TransferMode.LINK);
            }
            // If dropping files onto the root, mark transfer mode any
            if (event.getDragboard().hasFiles()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
            event.consume();
        });
    }

    private void setColor(IncidentColor incidentColor) {
        // Fill color straight from the incident's RGB channels.
        Color color = Color.rgb(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue());
        // Border is the same hue at half strength with integer division, e.g. (201, 100, 51) gives
        // (100, 50, 25).
        Color borderColor = Color.rgb(incidentColor.getRed() / 2, incidentColor.getGreen() / 2, incidentColor.getBlue() / 2);
        String brightHexColor = ColorUtil.colorToHex(ColorUtil.generateColorDeviation(color));
        String hexColor = ColorUtil.colorToHex(color);
        String textColor = ColorUtil.generateTextStyle(color);
        root.setStyle("-fx-background-color: " + hexColor + "; -fx-border-color: " + ColorUtil.colorToHex(borderColor) + ";");
        // Title background fades from the deviated shade at the top to the base color at the
        // bottom.
        titleVbox.setStyle("-fx-background-color: linear-gradient(" + brightHexColor + " 0%, " + hexColor + " 100%)");
        // Passes the colors to both item listeners so blink styles follow color changes; each
        // listener re-applies its current state right away.
        mTextItemListener.setColors(hexColor, brightHexColor, textColor);
        mFileItemListener.setColors(hexColor, brightHexColor, textColor);
    }

    private void setMinimized(boolean minimized) {
        try {
            // Matching nodes are collected first and removed afterwards, because removing inside
            // the loop would modify the list being iterated.
            List<Node> removeList = new ArrayList<>();
            ObservableList<Node> nodes = mainVbox.getChildren();
            for (Node node : nodes) {
                if (CLOSABLE_ID.equals(node.getId())) {
                    removeList.add(node);
                }
            }

            for (Node node : removeList) {
                nodes.remove(node);
            }

            // The notification controller exists only once the panel has been minimized at least
            // once, hence the null check.
            if (mNotificationController != null) {
                mNotificationController.refreshDisplay();
            }

            // Cached panes are re-added as they are, so their content and listeners persist
            // between toggles. The call order sets their vertical order below the audio view. An
            // IOException part way leaves only the panes added before it.
            if (minimized) {
                LOGGER.debug("Minimizing incident");
                addNotificationBar();
            } else {
                LOGGER.debug("Maximizing incident");
                addMemberList();
                addVideoList();
                addButtonBar();
                addTextList();
                addFileList();
                addEventList();
                addColorPicker();
            }

            // Forced so that panes added here pick up the current ghost state even when it has not
            // changed.
            setIsGhostIncident(!mIncidentContext.isMember(), true);

        } catch (IOException e) {
            LOGGER.error("Unable to load files", e);
        }
    }

    /**
     * Ghost panes are collapsed and disabled; otherwise each pane takes its stored expanded flag.
     * Collapsing fires the expandedProperty listeners, which write false into those flags. The
     * member pane and the button bar are not touched here; the two button controllers get the
     * state themselves. Null checks cover panes not yet built and buttons the configuration left
     * out.
     */
    private void setIsGhostIncident(boolean isGhostIncident, boolean force) {
        if (isGhostIncident != mIsGhostIncident || force) {
            LOGGER.info("Set ghost incident status for " + mIncidentContext.getIncident().getIncidentNetName() + " to: " + isGhostIncident);
            if (mAudioController != null) {
                mAudioController.setIsGhostIncident(isGhostIncident);
            }
            if (mMessageExpandPane != null) {
                mMessageExpandPane.setExpanded(!isGhostIncident && mTextExpanded);
                mMessageExpandPane.setDisable(isGhostIncident);
            }
            if (mVideoExpandPane != null) {
                mVideoExpandPane.setExpanded(!isGhostIncident && mVideoExpanded);
                mVideoExpandPane.setDisable(isGhostIncident);
            }
            if (mFilesExpandPane != null) {
                mFilesExpandPane.setExpanded(!isGhostIncident && mFilesExpanded);
                mFilesExpandPane.setDisable(isGhostIncident);
            }
            if (mEventExpandPane != null) {
                mEventExpandPane.setExpanded(!isGhostIncident && mActivityExpanded);
                mEventExpandPane.setDisable(isGhostIncident);
            }
            if (mColorPicker != null) {
                mColorPicker.setDisable(isGhostIncident);
            }
            if (mShareVideoController != null) {
                mShareVideoController.setIsGhostIncident(isGhostIncident);
            }
            if (mMapButtonController != null) {
                mMapButtonController.setIsGhostIncident(isGhostIncident);
            }
        }
        // Stored even when nothing was applied, so the next comparison uses the newest value.
        mIsGhostIncident = isGhostIncident;
    }

    /**
     * Built once, then reused on later maximizes. The pane's expanded state is mirrored into
     * mMembersExpanded, and it is never disabled for ghost incidents.
     */
    private void addMemberList() throws IOException {
        if (mMemberExpandPane == null) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/shared/view/expand_bar.fxml"));
            mMemberExpandPane = loader.load();
            IncidentExpandBarController memberBarController = loader.getController();
            memberBarController.textProperty().bind(I18N.createStringBinding("expand_bar_members"));
            memberBarController.setIcon(new Image("/images/expand_bars/eb_members.png"));
            mMemberExpandPane.setExpanded(mMembersExpanded);
            mMemberExpandPane.setId(CLOSABLE_ID);
            mMemberExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> mMembersExpanded = newValue);

            loader = new FXMLLoader(getClass().getResource("/layout/shared/view/list_incident_members.fxml"));
            Pane memberList = loader.load();
            ListIncidentMembersController memberController = loader.getController();
            memberController.setIncidentContext(mIncidentContext);
            mMemberExpandPane.setContent(memberList);
        }
        addNodeToIncident(mMemberExpandPane);
    }

    private void addVideoList() throws IOException {
        // While the pane stays null this branch is retried on every maximize, so a RuntimeManager
        // that appears later still gets a video pane.
        if (mVideoExpandPane == null) {

            RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);
            // If the runtime manager is null, or if this is a local EPSW runtime, don't show the video window
            if (runtimeManager != null && !runtimeManager.isLocalEpswRuntime()) {

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/shared/view/expand_bar.fxml"));
                mVideoExpandPane = loader.load();
                // The pane has no content until a video is played into it.
                mVideoExpandPane.setExpanded(mVideoExpanded);
                mVideoExpandPane.setId(CLOSABLE_ID);
                mVideoExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> mVideoExpanded = newValue);
                IncidentExpandBarController videoBarController = loader.getController();
                videoBarController.textProperty().bind(I18N.createStringBinding("expand_bar_videos"));
                videoBarController.setIcon(new Image("/images/expand_bars/eb_videos.png"));

                // Need to check here on the videoManager to see if any of the consumed users
                // are yet to be displayed
                initIncidentVideo();

            }
        }

        addNodeToIncident(mVideoExpandPane);
    }

    /**
     * Called by addVideoList() when the incident is first opened/maximized
     * Checks the VideoManager to see if any incident videos need to be displayed
     */
    private void initIncidentVideo() {
        LOGGER.debug("Initializing video in incident window");
        // Only the first COLLAPSED holder that has a video player is played, found by a linear
        // scan in the manager's order. Its member is looked up by endpoint id and incident net id,
        // and a null result is logged and dropped by playIncidentVideo.
        if (mIncidentContext.getVideoManager().getVideoHolderCount() > 0) {
            List<VideoHolder> videoHolders = mIncidentContext.getVideoManager().getVideoHolders();
            for (VideoHolder videoHolder : videoHolders) {
                // Only the first COLLAPSED VideoHolder with a video player is shown
                if (VideoHolder.State.COLLAPSED.equals(videoHolder.getState())) {
                    if (videoHolder.getVideoPlayer() != null) {
                        playIncidentVideo(mIncidentContext.getWorkspaceContext().getIncidentMember(videoHolder.getEndpointId(), videoHolder.getIncidentNetId()));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns early for a null member, when the video pane was never built, or when the member's
     * holder is no longer showing. On the UI thread there are three cases: nothing playing, so
     * load the new video; something playing and the new video not consumed, so ask the manager to
     * expand the new one and leave the pane alone; something playing and the new video consumed,
     * so expand the current one out and load the new one into the pane.
     */
    private void playIncidentVideo(IncidentMember member) {
        if (member == null) {
            LOGGER.warn("Attempted to play video for a null incident member");
            return;
        }

        LOGGER.debug("Playing incident video for " + member.toString());
        if (mVideoExpandPane != null) {
            VideoHolder holder = mIncidentContext.getVideoManager().getVideoHolder(member.getEndpointId());
            // Read here, before UiRunner, so the decision inside uses the holder's state at the
            // time of the call.
            final boolean isConsumed = holder.isConsumed();

            if (!holder.isShowing()) {
                LOGGER.warn("Attempting to play a video that is no longer showing, returning");
                return;
            }

            UiRunner.run(() -> {
                IncidentMember currentlyPlayingMember = null;
                if (mActiveVideoController != null) {
                    currentlyPlayingMember = mActiveVideoController.getIncidentMember();
                }
                // If there is a video playing in the incident window and the new video is not yet consumed, expand the new video
                if (currentlyPlayingMember != null && !isConsumed) {
                    LOGGER.debug("In incident video window already taken and new video is not yet consumed, expanding new: " + member.getEndpointId());
                    mIncidentContext.getVideoManager().expandVideo(member);
                    return;
                }
                // If a consumed video is collapsing and the player is taken by another video, expand the old video
                if (currentlyPlayingMember != null && isConsumed) {
                    LOGGER.debug("A consumed video is collapsing and incident window already taken, expanding old: " + currentlyPlayingMember.getEndpointId());
                    mIncidentContext.getVideoManager().expandVideo(currentlyPlayingMember);
                }

                try {
                    // Each play loads a fresh item_video view, and the previous controller is
                    // simply replaced.
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/shared/view/item_video.fxml"));
                    StackPane videoContent = loader.load();
                    videoContent.setPrefHeight(DEFAULT_PANE_PREF_HEIGHT);
                    mActiveVideoController = loader.getController();
                    mActiveVideoController.setIncidentContext(mIncidentContext, member, true);
                    mVideoExpandPane.setContent(videoContent);
                    // Forces the pane open even if the user had collapsed it; the expandedProperty
                    // listener records that as mVideoExpanded.
                    mVideoExpandPane.setExpanded(true);
                } catch (IOException e) {
                    LOGGER.error("Unable to load video item!", e);
                }
            });
        }
    }

    /**
     * When a video in the incident's video window stops, make sure we are closing the correct active video
     *
     * @param endpointId the endpointId of the video that is stopping
     */
    private void closeIncidentVideo(String endpointId) {
        // Acts only when the given endpoint is the one shown, so a stop or expand for another
        // member leaves the pane unchanged.
        if (mVideoExpandPane != null) {
            UiRunner.run(() -> {
                if (mActiveVideoController != null) {
                    if (endpointId.equals(mActiveVideoController.getIncidentMember().getEndpointId())) {
                        mVideoExpandPane.setExpanded(false);
                        // The pane is reset to a blank item_video view with no controller set up.
                        // If that load fails, an empty StackPane of the same height is used
                        // instead.
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/shared/view/item_video.fxml"));
                        StackPane videoContent;
                        try {
                            videoContent = loader.load();
                        } catch (IOException e) {
                            LOGGER.error("Failed to load video item. Using default instead...", e);
                            videoContent = new StackPane();
                        }
                        videoContent.setPrefHeight(DEFAULT_PANE_PREF_HEIGHT);
                        mVideoExpandPane.setContent(videoContent);
                        // With no active controller, the next playIncidentVideo loads its video
                        // directly without expanding anything else.
                        mActiveVideoController = null;
                    }
                }
            });
        }
    }

    /**
     * Built on the first minimize and reused; its controller is kept so setMinimized can refresh
     * it on every toggle.
     */
    private void addNotificationBar() throws IOException {
        if (mNotificationBar == null) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/classic/view/incident_notification_bar.fxml"));
            mNotificationBar = loader.load();
            mNotificationBar.setId(CLOSABLE_ID);
            mNotificationController = loader.getController();
            mNotificationController.setIncidentContext(mIncidentContext);
        }
        addNodeToIncident(mNotificationBar);
    }

    /**
     * Built once. Each button is added only when its feature is enabled, so the bar can be empty
     * and the matching controller field stays null; setIsGhostIncident checks for that.
     */
    private void addButtonBar() throws IOException {
        if (mButtonBar == null) {
            mButtonBar = new HBox();
            mButtonBar.prefWidth(Integer.MAX_VALUE);
            mButtonBar.setAlignment(Pos.CENTER);
            mButtonBar.setSpacing(25d);
            mButtonBar.setId(CLOSABLE_ID);

            if (mEdgeContext.isSharingVideoAllowed()) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/view/share_video_button.fxml"));
                Node shareVideoButton = loader.load();
                mShareVideoController = loader.getController();
                mShareVideoController.setIncidentContext(mIncidentContext);
                mButtonBar.getChildren().add(shareVideoButton);
            }

            SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
            if (systemArgs.isUseWebMap()) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/view/show_map_button.fxml"));
                Button mapButton = loader.load();
                mMapButtonController = loader.getController();
                mMapButtonController.setIncidentContext(mIncidentContext);
                mButtonBar.getChildren().add(mapButton);
            }
        }
        addNodeToIncident(mButtonBar);
    }

    private void addTextList() throws IOException {
        // Built once. The message list is attached to the listener after setTitlePane, so
        // updateColor can then apply the colors set earlier by setColor.
        if (mMessageExpandPane == null) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/shared/view/expand_bar.fxml"));
            mMessageExpandPane = loader.load();
            mMessageExpandPane.setExpanded(mTextExpanded);
            mMessageExpandPane.setId(CLOSABLE_ID);
            mMessageExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> mTextExpanded = newValue);
            IncidentExpandBarController textBarController = loader.getController();
            textBarController.textProperty().bind(I18N.createStringBinding("expand_bar_messages"));
            textBarController.setIcon(new Image("/images/expand_bars/eb_texts.png"));

            loader = new FXMLLoader(getClass().getResource("/layout/shared/view/list_text_message_scroll.fxml"));
            Pane messagePane = loader.load();
            messagePane.setPrefHeight(DEFAULT_PANE_PREF_HEIGHT);
            mMessageExpandPane.setContent(messagePane);
            // Expanding the pane counts as seeing everything: blinking stops and the message
            // manager's unseen collection is emptied. Collapsing does nothing. This listener sits
            // next to the one that records mTextExpanded.
            mMessageExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    LOGGER.debug("Message list expanded, clearing seen items blinker");
                    mTextItemListener.onAllItemsSeen();
                    mIncidentContext.getMessageManager().getUnseenMessages().clear();
                }
            });
            ListTextMessageScrollController controller = loader.getController();
            mTextItemListener.setTitlePane(mMessageExpandPane);
            mTextItemListener.updateColor();
            // The list controller gets the listener so that it can call onNewItems when messages
            // arrive.
            controller.setIncidentContext(mIncidentContext, mTextItemListener);
        }
        addNodeToIncident(mMessageExpandPane);
    }

    /**
     * Built once, with the same pattern as the message pane: expanding stops the file blink and
     * tells the file list to clear its seen items.
     */
    private void addFileList() throws IOException {
        if (mFilesExpandPane == null) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/shared/view/expand_bar.fxml"));
            mFilesExpandPane = loader.load();
            mFilesExpandPane.setExpanded(mFilesExpanded);
            mFilesExpandPane.setId(CLOSABLE_ID);
            mFilesExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> mFilesExpanded = newValue);
            IncidentExpandBarController filesBarController = loader.getController();
            filesBarController.textProperty().bind(I18N.createStringBinding("expand_bar_files"));
            filesBarController.setIcon(new Image("/images/expand_bars/eb_files.png"));

            loader = new FXMLLoader(getClass().getResource("/layout/shared/view/list_files.fxml"));
            Node fileList = loader.load();
            ListFilesController filesController = loader.getController();
            mFilesExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    LOGGER.debug("file list expanded, clearing seen items blinker");
                    mFileItemListener.onAllItemsSeen();
                    filesController.clearSeenItems();
                }
            });
            // Title pane set before updateColor, for the same reason as in addTextList.
            mFileItemListener.setTitlePane(mFilesExpandPane);
            mFileItemListener.updateColor();
            filesController.setIncidentContext(mIncidentContext, mFileItemListener);
            mFilesExpandPane.setContent(fileList);
        }
        addNodeToIncident(mFilesExpandPane);
    }

    /**
     * The activity list is loaded first so it can be set as content as soon as the expand bar
     * exists.
     */
    private void addEventList() throws IOException {
        if (mEventExpandPane == null) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/shared/view/list_activity.fxml"));
            Node activityList = loader.load();
            ListActivityController activityController = loader.getController();
            activityController.setIncidentContext(mIncidentContext);

            loader = new FXMLLoader(getClass().getResource("/layout/shared/view/expand_bar.fxml"));
            mEventExpandPane = loader.load();
            mEventExpandPane.setExpanded(mActivityExpanded);
            mEventExpandPane.setContent(activityList);
            mEventExpandPane.setId(CLOSABLE_ID);
            mEventExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> mActivityExpanded = newValue);
            IncidentExpandBarController eventBarController = loader.getController();
            eventBarController.textProperty().bind(I18N.createStringBinding("expand_bar_activity"));
            eventBarController.setIcon(new Image("/images/expand_bars/eb_activity.png"));
        }
        addNodeToIncident(mEventExpandPane);
    }

    /**
     * Built once. Only its disabled state changes afterwards, driven by setIsGhostIncident.
     */
    private void addColorPicker() throws IOException {
        if (mColorPicker == null) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/view/color_picker.fxml"));
            mColorPicker = loader.load();
            ColorPickerController colorController = loader.getController();
            colorController.setIncidentContext(mIncidentContext);
            mColorPicker.setId(CLOSABLE_ID);
        }
        addNodeToIncident(mColorPicker);
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        // Every case ignores events for other incidents by comparing net ids. UI changes are
        // handed to UiRunner; the video paths defer their own UI work inside playIncidentVideo and
        // closeIncidentVideo.
        switch (event.getEventType()) {
            case IncidentColorChange: {
                IncidentColorChangeEvent changeEvent = (IncidentColorChangeEvent) event;
                if (changeEvent.getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    UiRunner.run(() -> setColor(changeEvent.getIncidentColor()));
                }
                break;
            }

            case IncidentRemovedEvent: {
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    // Unregisters and stops the blinker. The panel's nodes are left in place for
                    // whoever owns them.
                    mEdgeContext.removeEventListener(this);
                    mBlinker.cancel();
                }
                break;
            }

            case MemberRemovedEvent: {
                MemberRemovedEvent memberRemovedEvent = (MemberRemovedEvent) event;
                if (StringUtils.equals(memberRemovedEvent.getIncidentMember().getIncidentNetId(), mIncident.getIncidentNetId())) {
                    // Membership is re-evaluated from the context on the UI thread; force is
                    // false, so nothing is reapplied unless the state changed.
                    UiRunner.run(() -> setIsGhostIncident(!mIncidentContext.isMember(), false));
                }
                break;
            }

            case MemberUpdatedEvent: {
                MemberUpdatedEvent memberUpdatedEvent = (MemberUpdatedEvent) event;
                if (StringUtils.equals(memberUpdatedEvent.getIncidentMember().getIncidentNetId(), mIncident.getIncidentNetId())) {
                    UiRunner.run(() -> setIsGhostIncident(!mIncidentContext.isMember(), false));
                }
                break;
            }

            case VideoStoppedEvent:
                VideoStoppedEvent stoppedEvent = (VideoStoppedEvent) event;
                if (stoppedEvent.getIncidentId().equals(mIncident.getIncidentNetId())) {
                    // Any holder of this incident that is collapsed and still showing, possibly
                    // the stopped one itself, keeps the pane open. Only when none is found is the
                    // stopped endpoint closed, and only if it is the one displayed.
                    boolean close = true;
                    List<VideoHolder> videoHolders = mIncidentContext.getVideoManager().getVideoHolders();
                    for (VideoHolder videoHolder : videoHolders) {
                        // If there are any other collapsed videos still showing, do not close the video
                        if (videoHolder.getState().equals(VideoHolder.State.COLLAPSED) && videoHolder.isShowing()) {
                            close = false;
                            break;
                        }
                    }
                    if (close) {
                        closeIncidentVideo(stoppedEvent.getEndpointId());
                    }
                }
                break;
            case VideoCollapseEvent:
                VideoCollapseEvent collapseEvent = (VideoCollapseEvent) event;
                if (collapseEvent.getMember().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    // A collapsed video is offered to the pane; playIncidentVideo decides whether
                    // it takes the pane or is sent back out.
                    playIncidentVideo(collapseEvent.getMember());
                }
                break;
            case VideoExpandEvent:
                VideoExpandedEvent videoExpandedEvent = (VideoExpandedEvent) event;
                IncidentMember member = videoExpandedEvent.getMember();
                if (member.getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    // An expanded video has left the pane, so its player is cleared if it was the
                    // one displayed.
                    closeIncidentVideo(member.getEndpointId());
                }
                break;

            default: {
                LOGGER.debug("Unsupported event type: " + event.getEventType());
            }
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // Must list exactly the types handled in onEvent; anything else would reach the default
        // branch and only be logged. A new list is returned on every call.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.IncidentColorChange);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.MemberRemovedEvent);
        eventTypes.add(EventType.MemberUpdatedEvent);
        eventTypes.add(EventType.VideoStoppedEvent);
        eventTypes.add(EventType.VideoCollapseEvent);
        eventTypes.add(EventType.VideoExpandEvent);
        return eventTypes;
    }

    /**
     * Controls the title style of one expand pane. It is idle while mMessageBlinkListener is null
     * and blinking while a listener is registered with the shared Blinker.
     */
    private static class MessageItemListener implements NewItemListener {
        private Blinker mBlinker;
        private Blinker.BlinkListener mMessageBlinkListener;
        private TitledPane mMessageExpandPane;
        private String mHexColor;
        private String mHexDeviation;
        private String mTextColor;

        public MessageItemListener(Blinker blinker) {
            mBlinker = blinker;
        }

        public void setTitlePane(TitledPane titlePane) {
            mMessageExpandPane = titlePane;
        }

        /**
         * Called from setColor; re-applies the current idle or blinking style with the new colors
         * at once.
         */
        public void setColors(String hex, String devHex, String textColor) {
            mHexColor = hex;
            mHexDeviation = devHex;
            mTextColor = textColor;
            updateColor();
        }

        private void removeListener() {
            // The field is cleared so the next onNewItems starts a new blink cycle.
            mBlinker.removeBlinkListener(mMessageBlinkListener);
            mMessageBlinkListener = null;
        }

        public void updateColor() {
            // Does nothing until a title pane is attached.
            if (mMessageExpandPane != null) {
                if (mMessageBlinkListener != null) {
                    blinkOn();
                } else {
                    blinkComplete();
                }
            }
        }

        private void blinkOn() {
            String style = "-fx-background-color: linear-gradient(" + mHexDeviation + " 0%, " + mHexColor + " 100%)";
            // Styles the TitledPane's header, found by its CSS class; the lookup can return null
            // before the pane's skin exists.
            Node node = mMessageExpandPane.lookup(".title");
            if (node != null) {
                node.setStyle(style);
            }

            // This makes the title of the TitledPane have a forced color
            node = mMessageExpandPane.lookup("#expandBarTitleLabel");
            if (node != null) {
                node.setStyle("-fx-text-fill: " + mTextColor);
            }
        }

        private void blinkOff() {
            // The off phase holds the deviated shade down to 25% before fading to the base color
            // at 75%, which gives a visibly different header than blinkOn.
            String style = "-fx-background-color: linear-gradient(" + mHexDeviation + " 0%, " + mHexDeviation + " 25%, " + mHexColor + " 75%)";
            Node node = mMessageExpandPane.lookup(".title");
            if (node != null) {
                node.setStyle(style);
            }
        }

        private void blinkComplete() {
            // Setting null styles drops the inline overrides, so the header and label fall back to
            // their stylesheet look.
            Node lookup = mMessageExpandPane.lookup(".title");
            if (lookup != null) {
                lookup.setStyle(null);
            }
            lookup = mMessageExpandPane.lookup("#expandBarTitleLabel");
            if (lookup != null) {
                lookup.setStyle(null);
            }
        }

        @Override
        public void onNewItems() {
            // Only the first new item registers a listener; further items while blinking change
            // nothing. blinkOn runs at once so the header changes without waiting for the next
            // tick.
            if (mMessageBlinkListener == null) {
                mMessageBlinkListener = new Blinker.BlinkListener() {
                    @Override
                    public void onBlinkOn() {
                        blinkOn();
                        // If the message pane is disabled, remove listener
                        if (mMessageExpandPane.isDisable()) {
                            removeListener();
                        }
                    }
                    @Override
                    public void onBlinkOff() {
                        blinkOff();
                    }

                    @Override
                    public void onBlinkComplete() {
                        // Clears styles when the blinker reports completion. The listener stays
                        // registered, so a later updateColor re-applies the on style.
                        blinkComplete();
                    }
                };
                mBlinker.addBlinkListener(mMessageBlinkListener);
                blinkOn();
            }
        }

        @Override
        public void onAllItemsSeen() {
            // Called when the pane is expanded: clears the styles and unregisters, so the next new
            // item starts blinking again.
            blinkComplete();
            removeListener();
        }
    }
}
