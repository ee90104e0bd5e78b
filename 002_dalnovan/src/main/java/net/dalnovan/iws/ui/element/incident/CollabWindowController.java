/*
 * Builds and runs one collaboration window. A static factory loads the layout, and setup then adds
 * a title bar, audio controls, a button bar and expandable sections for members, in-window video,
 * messages, files and activity. It also adds a compact hot bar that shows only while the window is
 * minimized. The controller registers with the application context in initialize, so its
 * @Subscribe handlers receive bus events; they filter by collaboration UUID and move onto the FX
 * thread to refresh blinking icons, colour and the disabled state of a non-member ("ghost")
 * window. At most one video renders inside the window, tracked by mActiveVideoWidget; dispose
 * tears everything down and expects setup to have finished.
 */
package net.dalnovan.iws.ui.element.incident;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import net.dalnovan.client.pjsipwrapper.event.CallStatusEvent;
import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMembersEvent;
import net.dalnovan.eii.client.event.collaboration.GetLimitedCollaborationsEvent;
import net.dalnovan.eii.client.event.collaboration.GetMyCollaborationsEvent;
import net.dalnovan.eii.client.event.invite.AcceptInvitationEvent;
import net.dalnovan.eii.client.event.invite.DeclineInvitationEvent;
import net.dalnovan.eii.client.event.invite.GetIssuedInvitesEvent;
import net.dalnovan.eii.client.event.invite.GetReceivedInvitesEvent;
import net.dalnovan.eii.client.event.invite.InviteEntityEvent;
import net.dalnovan.eii.client.event.invite.UninviteEntityEvent;
import net.dalnovan.eii.client.event.media.GetDatagramsEvent;
import net.dalnovan.iws.core.AppConfig;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.video.CollabUpdatedEvent;
import net.dalnovan.iws.video.CollabVideoEvent;
import net.dalnovan.iws.video.VideoDialogEvent;
import net.dalnovan.iws.video.VideoStateEvent;
import net.dalnovan.iws.events.TextMessageSeenEvent;
import net.dalnovan.iws.events.FilesSeenEvent;
import net.dalnovan.iws.events.ColorChangeEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.blink.Blinker;
import net.dalnovan.iws.ui.components.mdi.DesktopWindowContent;
import net.dalnovan.iws.ui.controllers.drag.DragAction;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.dialogs.AbstractDialog;
import net.dalnovan.iws.ui.dialogs.FileWarningDialog;
import net.dalnovan.iws.ui.dialogs.FileTransferDirection;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws.ui.element.incident.actions.ColorPickerController;
import net.dalnovan.iws.ui.element.incident.actions.MyMapButtonController;
import net.dalnovan.iws.ui.element.incident.actions.ShareVideoButtonController;
import net.dalnovan.iws.ui.element.incident.audio.AudioController;
import net.dalnovan.iws.ui.element.incident.event.ListActivityController;
import net.dalnovan.iws.ui.element.incident.file.FileListController;
import net.dalnovan.iws.ui.element.incident.hotbar.ButtonState;
import net.dalnovan.iws.ui.element.incident.hotbar.HotBarItem;
import net.dalnovan.iws.ui.element.incident.hotbar.HotBarController;
import net.dalnovan.iws.ui.element.incident.hotbar.HotBarSelectedListener;
import net.dalnovan.iws.ui.element.incident.member.MemberListController;
import net.dalnovan.iws.ui.element.incident.text.ListTextMessageScrollController;
import net.dalnovan.iws.ui.element.incident.title.IncidentTitleController;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves both as window content for the desktop container (content shift and dispose) and as the
 * hot bar's listener, so a hot bar click can restore and expand this window.
 */
public class CollabWindowController implements DesktopWindowContent, HotBarSelectedListener {

    private static final Logger LOGGER = LogManager.getLogger(CollabWindowController.class);

    /**
     * Concatenating a Class uses its toString, so the id is the word "class", the fully qualified
     * class name and ".closable"; only the button bar gets this id.
     */
    private static final String CLOSABLE_ID = CollabWindowController.class + ".closable";

    /**
     * Shared by the video placeholder, the in-window video pane and the empty pane restored after
     * a video ends, so the video section keeps one height whether or not something plays.
     */
    private static final double DEFAULT_PANE_PREF_HEIGHT = 150.0;
    /**
     * Dark and light icon pairs: the dark path is the icon set when each section is created, and
     * each blinker is given both paths of its pair.
     */
    private static final String MEMBERS_DARK = "/images/expand_bars/eb_members.png";
    private static final String MEMBERS_LIGHT = "/images/expand_bars/eb_members_white.png";
    private static final String FILES_DARK = "/images/expand_bars/eb_files.png";
    private static final String FILES_LIGHT = "/images/expand_bars/eb_files_white.png";
    private static final String TEXT_DARK = "/images/expand_bars/eb_texts.png";
    private static final String TEXT_LIGHT = "/images/expand_bars/eb_texts_white.png";

    /**
     * Holds the current incident colour; every blinker made by createNewExpandBarBlinker binds its
     * colour to this property, so one setColor call updates all running blinkers.
     */
    private final ObjectProperty<RgbColor> mIncidentColorObjectProperty = new SimpleObjectProperty<>();

    @FXML private VBox root;
    @FXML private VBox mainVbox;

    @FXML private IncidentTitleController titleController;
    @FXML private AudioController audioController;

    /**
     * headerVbox is the node moved by setContentShift, and spacingVbox follows its height through
     * the binding made in initialize.
     */
    @FXML private Pane headerVbox;
    @FXML private Pane spacingVbox;
    @FXML private StackPane mainStackPane;

    private ApplicationContext mContext;
    /**
     * Replaced by a newer object with the same UUID whenever a collaborations event reports one;
     * handlers compare against getUuid, so the UUID must stay stable.
     */
    private Collaboration mCollaboration;

    /**
     * Each pair holds the node added to the layout (first) and its controller (second): the first
     * is used for visibility and layout, the second for expand, disable and dispose;
     * mMapButtonWidget exists only when auto-launch is configured, and mActiveVideoWidget is null
     * while no video plays in the window.
     */
    private Pair2<TitledPane, IncidentExpandBarController> mMemberListWidget;
    private Pair2<TitledPane, IncidentExpandBarController> mVideoListWidget;
    private Pair2<StackPane, VideoItemController> mActiveVideoWidget;
    private Pair2<Button, MyMapButtonController> mMapButtonWidget;
    private Pair2<ToggleButton, ShareVideoButtonController> mVideoButtonWidget;
    private Pair2<TitledPane, IncidentExpandBarController> mMessageListWidget;
    private Pair2<TitledPane, IncidentExpandBarController> mFilesListWidget;
    private Pair2<TitledPane, IncidentExpandBarController> mEventListWidget;
    private Pair2<Parent, HotBarController> mNotificationBarWidget;
    private Pair2<Parent, ColorPickerController> mColorPickerWidget;

    /**
     * Built once by addButtonBar; setMinimized hides and shows it together with the other
     * sections.
     */
    private GridPane mButtonBar;
    /**
     * Starts and stops the three section blinkers below; assigned in initialize, so it exists
     * before any refresh method can run.
     */
    private Blinker mBlinker;
    /**
     * Each blinker field is non-null only while its section has unseen items; the refresh methods
     * create it on the first unseen item and clear it when everything is seen.
     */
    private ExpandBarBlinker mMembersItemBlinker;
    /**
     * Kept in a field so onCollabMember can invalidate it and make the members section title
     * recompute from current data.
     */
    private StringBinding mMemberItemTitleStringBinding;
    private ExpandBarBlinker mTextItemListener;
    private ExpandBarBlinker mFileItemListener;

    /**
     * load() builds the nodes and calls initialize, which registers the controller on the bus;
     * only then does setup receive the collaboration, and the caller gets the root node and the
     * controller together. A missing or broken layout surfaces as IOException.
     */
    public static Pair2<Parent, CollabWindowController> create(Collaboration collaboration) throws IOException {
        FXMLLoader loader = new FXMLLoader(CollabWindowController.class.getResource("/layout/incident/collab_window.fxml"));
        Parent root = loader.load();
        CollabWindowController controller = loader.getController();
        controller.setup(collaboration);
        return new Pair2<>(root, controller);
    }

    @FXML
    public void initialize() {
        // Runs once after field injection and before setup; registering here is what makes the
        // @Subscribe methods live, and dispose undoes it.
        mContext = ApplicationContext.getInstance();
        mContext.register(this);
        mBlinker = mContext.getLanguageManager();
        // Keeps the spacer as tall as the header at all times, including after the header resizes.
        spacingVbox.prefHeightProperty().bind(headerVbox.heightProperty());
    }

    @Override
    public void setContentShift(double shift) {
        if(headerVbox.getHeight() + shift < mainStackPane.getHeight()) {
            headerVbox.setTranslateY(shift);
        }
    }

    @Override
    public void dispose() {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Disposing collab window: " + mCollaboration.getLabel());
        }
        mContext.unregister(this);
        if(mTextItemListener != null) {
            mBlinker.stopBlink(mTextItemListener);
        }
        if(mFileItemListener != null) {
            mBlinker.stopBlink(mFileItemListener);
        }
        if(mMembersItemBlinker != null) {
            mBlinker.stopBlink(mMembersItemBlinker);
        }
        titleController.dispose();
        audioController.dispose();
        mMemberListWidget.getSecond().dispose();
        if(mMapButtonWidget != null) {
            mMapButtonWidget.getSecond().dispose();
        }
        mVideoButtonWidget.getSecond().dispose();
        mMessageListWidget.getSecond().dispose();
        mFilesListWidget.getSecond().dispose();
        mEventListWidget.getSecond().dispose();
        mNotificationBarWidget.getSecond().dispose();
        mColorPickerWidget.getSecond().dispose();
    }

    /**
     * Each add step appends to mainVbox, so this order is the top-to-bottom order of the window.
     * Colour, minimize state and ghost state run last because they touch every widget. An
     * IOException in any step is logged and skips the remaining steps.
     */
    private void setup(Collaboration collaboration) {
        mCollaboration = collaboration;
        audioController.setup(mCollaboration);
        titleController.setEnableTitleBarColor(true);
        titleController.setCollaboration(mCollaboration);
        // The title bar's minimize toggle is the only link that drives setMinimized from the user
        // side; the hot bar calls it with false through onSelected.
        titleController.minimizedProperty().addListener((observable, oldValue, newValue) -> {
            LOGGER.debug("Minimizing incident: {}", newValue);
            setMinimized(newValue);
        });

        try {
            addButtonBar();
            addMemberList();
            addVideoList();
            addMessageList();
            addFileList();
            addEventLog();
            addNotificationBar();
            addDragDropListener();
            // The colour comes from the context's state for this collaboration and is applied to
            // the root background, the video button and all blinkers.
            setColor(mContext.getCollaborationState(mCollaboration));
            setMinimized(false);
            // Runs after all widgets exist, because it disables controls on several of them.
            updateForGhostIncident();
        } catch (IOException e) {
            LOGGER.error("Unable to load collab UI", e);
        }
    }

    private void addMemberList() throws IOException {
        // Built from the context and the collaboration UUID, so the title reflects membership data
        // held by the context.
        mMemberItemTitleStringBinding = IncidentExpandBarController.createMemberStringBinding(mContext, mCollaboration.getUuid());
        mMemberListWidget = IncidentExpandBarController.create(
            MemberListController.create(mCollaboration),
            mMemberItemTitleStringBinding,
            new Image(MEMBERS_DARK)
        );
        mainVbox.getChildren().add(mMemberListWidget.getFirst());
        // This listener does not check newValue, so collapsing the section marks video seen just
        // like expanding it does; the message and file listeners react only to expansion.
        mMemberListWidget.getFirst().expandedProperty().addListener((observable, oldValue, newValue) -> {
            LOGGER.debug("Members list expanded, clearing seen items blinker");
            mContext.getPresenceManager().markVideoSeen(mCollaboration.getUuid());
        });
        // Starts blinking at once if the collaboration already has unseen video when the window
        // opens.
        refreshMembersBlinker();
    }

    private void addVideoList() throws IOException {
        // A fixed-height empty pane with a null controller holds the section's place until a video
        // is shown.
        final Pane dummyListContent = new Pane();
        dummyListContent.setPrefHeight(DEFAULT_PANE_PREF_HEIGHT);
        mVideoListWidget = IncidentExpandBarController.create(
            new Pair2<>(dummyListContent, null),
            LocaleManager.bindMessage("expand_bar_videos"),
            new Image("/images/expand_bars/eb_videos.png")
        );
        // Starts collapsed; populateInIncidentVideo expands it when a video is placed inside.
        mVideoListWidget.getSecond().setExpanded(false);
        mainVbox.getChildren().add(mVideoListWidget.getFirst());

        /* Play a video that is already collapsed into this incident */
        final List<Media> videoMedia = mContext.getClientSession().getCollaborationsManager().getVideoMedia(mCollaboration.getUuid());
        for(Media vm : videoMedia) {
            mContext.getPresenceManager().findVideoState(vm.getUri()).ifPresent(videoState -> {
                if(videoState.isCollapsed() && mActiveVideoWidget == null) {
                    LOGGER.debug("Found collapsed video on setup. Playing.");
                    FxUtils.runLater(() -> populateInIncidentVideo(videoState.getCallUri(), videoState.getRenderId()));
                }
            });
        }

    }

    private void addButtonBar() throws IOException {
        // The bar is built only on the first call; a later call would re-add the same node to
        // mainVbox.
        if(mButtonBar == null) {
            mButtonBar = new GridPane();
            mButtonBar.prefWidth(Integer.MAX_VALUE);
            mButtonBar.setAlignment(Pos.CENTER);
            mButtonBar.setHgap(4);
            mButtonBar.setId(CLOSABLE_ID);
            mButtonBar.setStyle("-fx-background-color: transparent; -fx-padding: 0 4 2 4");
            // The column index advances per button, so without the map button the colour picker
            // lands in column 1 instead of 2.
            int headerItemIndex = 0;
            mVideoButtonWidget = ShareVideoButtonController.create(mCollaboration);
            mButtonBar.add(mVideoButtonWidget.getFirst(), headerItemIndex++, 0);
            AppConfig config = mContext.getConfig();
            if(config.isAutoLaunch()) {
                // Add map button depending on app settings
                mMapButtonWidget = MyMapButtonController.create(mCollaboration);
                mButtonBar.add(mMapButtonWidget.getFirst(), headerItemIndex++, 0);
            }
            mColorPickerWidget = ColorPickerController.create(mCollaboration);
            mButtonBar.add(mColorPickerWidget.getFirst(), headerItemIndex++, 0);
            // Set col constraints
            int childCount = mButtonBar.getChildren().size();
            // Gives every button an equal share: with three buttons each column gets 100 / 3.0 ≈
            // 33.3 percent, with two 50 percent; the double cast keeps integer division from
            // cutting 33.3 down to 33.
            for(int col = 0; col < childCount; col ++) {
                ColumnConstraints cc = new ColumnConstraints();
                cc.setPercentWidth(100 / (double)childCount);
                cc.setHgrow(Priority.ALWAYS);
                cc.setHalignment(HPos.CENTER);
                mButtonBar.getColumnConstraints().add(cc);
            }
            // A single row that grows vertically, so buttons fill the bar's height.
            RowConstraints rc = new RowConstraints();
            rc.setVgrow(Priority.ALWAYS);
            mButtonBar.getRowConstraints().add(rc);
        }
        mainVbox.getChildren().add(mButtonBar);
    }

    private void addMessageList() throws IOException {
        mMessageListWidget = IncidentExpandBarController.create(
            ListTextMessageScrollController.create(mCollaboration),
            LocaleManager.bindMessage("expand_bar_messages"),
            new Image(TEXT_DARK)
        );
        mainVbox.getChildren().add(mMessageListWidget.getFirst());
        // Starts collapsed; the listener marks messages seen only on expansion (newValue true),
        // not on collapse.
        mMessageListWidget.getSecond().setExpanded(false);
        mMessageListWidget.getFirst().expandedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue) {
                LOGGER.debug("Message list expanded, clearing seen items blinker");
                mContext.getMeetingManager().markMessagesSeen(mCollaboration.getUuid());
            }
        });
        // Sets the initial blink state from whether unseen messages already exist.
        refreshTextMessageBlinker();
    }

    private void addFileList() throws IOException {
        mFilesListWidget = IncidentExpandBarController.create(
            FileListController.create(mCollaboration),
            LocaleManager.bindMessage("expand_bar_files"),
            new Image(FILES_DARK)
        );
        mainVbox.getChildren().add(mFilesListWidget.getFirst());
        // Collapsed at first, like the message list; only expanding marks files seen.
        mFilesListWidget.getSecond().setExpanded(false);
        // Handle file blinker refresh
        mFilesListWidget.getFirst().expandedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue) {
                LOGGER.debug("file list expanded, clearing seen items blinker");
                mContext.getInviteManager().markFilesSeen(mCollaboration.getUuid());
            }
        });
        // Sets the initial file blink state from whether unseen files already exist.
        refreshFileBlinker();
    }

    private void addEventLog() throws IOException {
        mEventListWidget = IncidentExpandBarController.create(
            ListActivityController.create(mCollaboration),
            LocaleManager.bindMessage("expand_bar_activity"),
            new Image("/images/expand_bars/eb_activity.png")
        );
        mainVbox.getChildren().add(mEventListWidget.getFirst());
        // The activity section starts collapsed and, unlike the other lists, has no seen tracking
        // or blinker.
        mEventListWidget.getSecond().setExpanded(false);
    }

    private void addNotificationBar() throws IOException {
        // Registering this controller as the listener routes hot bar clicks to onSelected.
        mNotificationBarWidget = HotBarController.create(mCollaboration);
        mNotificationBarWidget.getSecond().setHotBarSelectedListener(this);
        mainVbox.getChildren().add(mNotificationBarWidget.getFirst());
    }

    private void addDragDropListener() {
        // A single drop can carry both a string and files; each part is handled on its own, and
        // the drop is reported complete when either was handled. A string is acted on only if
        // EndpointDragSerializer accepts it, in which case it becomes a DragAction bound to this
        // collaboration and runs at once.
        root.setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            boolean success = false;
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("Drop detected, has string: " + db.hasString());
            }
            if(db.hasString()) {
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Drag contains string, " + db.getString() + " to " + mCollaboration.getLabel());
                }
                if(EndpointDragSerializer.isDeserializable(db.getString())) {
                    DragAction dragAction = EndpointDragSerializer.deserialize(mCollaboration, db.getString());
                    dragAction.execute();
                    success = true;
                }
            }
            if(db.hasFiles()) {
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Drag contains files, adding to incident: " + mCollaboration.getLabel());
                }
                boolean requireWarningDialog = false;
                // One warned or blocked file is enough to route the whole batch through the
                // warning dialog; without a flagged file the files are shared right away.
                for(File file : db.getFiles()) {
                    if (FileWarningDialog.isWarnedOrBlocked(file.getAbsolutePath())) {
                        requireWarningDialog = true;
                    }
                }
                if(requireWarningDialog) {
                    final Stage stage = AppController.getInstance().getMainStage();
                    AbstractDialog fwd = new FileWarningDialog(stage, FileTransferDirection.UPLOAD);
                    ((FileWarningDialog) fwd).setGrantListener(() -> doShareFiles(db.getFiles()));
                    fwd.show();
                } else {
                    doShareFiles(db.getFiles());
                }
                success = true;
            }
            event.setDropCompleted(success);
            event.consume();
        });
        // Strings are accepted as a link and files in any mode; when both are present the file
        // call runs second and sets the accepted modes.
        root.setOnDragOver(event -> {
            if(event.getDragboard().hasString()) {
                event.acceptTransferModes(TransferMode.LINK);
            }
            if (event.getDragboard().hasFiles()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
            event.consume();
        });
    }

    /**
     * Shares each file on its own under this collaboration's UUID; an empty list shares nothing.
     */
    private void doShareFiles(List<File> files) {
        for(File f : files) {
            mContext.getInviteManager().shareFile(mCollaboration.getUuid(), f);
        }
    }

    /**
     * Full sections are shown when not minimized and the hot bar only when minimized; managed and
     * visible are set together because an invisible node that stays managed would still take space
     * in the VBox.
     */
    private void setMinimized(boolean minimized) {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Incident is minimizing: " + minimized);
        }
        titleController.setMinimized(minimized);
        mMemberListWidget.getFirst().setManaged(!minimized);
        mVideoListWidget.getFirst().setManaged(!minimized);
        mButtonBar.setManaged(!minimized);
        if(mMapButtonWidget != null) {
            mMapButtonWidget.getFirst().setManaged(!minimized);
        }
        mVideoButtonWidget.getFirst().setManaged(!minimized);
        mMessageListWidget.getFirst().setManaged(!minimized);
        mFilesListWidget.getFirst().setManaged(!minimized);
        mEventListWidget.getFirst().setManaged(!minimized);
        mNotificationBarWidget.getFirst().setManaged(minimized);

        mMemberListWidget.getFirst().setVisible(!minimized);
        mVideoListWidget.getFirst().setVisible(!minimized);
        mButtonBar.setVisible(!minimized);
        if(mMapButtonWidget != null) {
            mMapButtonWidget.getFirst().setVisible(!minimized);
        }
        mVideoButtonWidget.getFirst().setVisible(!minimized);
        mMessageListWidget.getFirst().setVisible(!minimized);
        mFilesListWidget.getFirst().setVisible(!minimized);
        mEventListWidget.getFirst().setVisible(!minimized);
        mNotificationBarWidget.getFirst().setVisible(minimized);
    }

    private void updateForGhostIncident() {
        // Anything other than full membership is treated as a ghost incident
        boolean isGhost = mCollaboration.getState() != Collaboration.State.MEMBER;
        audioController.setDisabled(isGhost);
        mVideoButtonWidget.getSecond().setDisabled(isGhost);
        if(mMapButtonWidget != null) {
            mMapButtonWidget.getSecond().setDisabled(isGhost);
        }
        mMessageListWidget.getSecond().setDisabled(isGhost);
        mVideoListWidget.getSecond().setDisabled(isGhost);
        mFilesListWidget.getSecond().setDisabled(isGhost);
        mEventListWidget.getSecond().setDisabled(isGhost);
    }

    /**
     * One colour feeds three places: the video button, the shared property that every blinker is
     * bound to, and the root background written as a hex style.
     */
    private void setColor(RgbColor color) {
        mVideoButtonWidget.getSecond().setColor(color);
        mIncidentColorObjectProperty.setValue(color);
        final Color fxColor = Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
        root.setStyle("-fx-background-color: " + ColorStyles.toHex(fxColor));
    }

    /**
     * Called on the FX thread, either during setup or through runLater from event handlers. With
     * no unseen messages it stops and drops the blinker; otherwise it creates and starts one only
     * if none runs, so repeated events do not restart the blink. The durations are 1750 and 250.
     */
    private void refreshTextMessageBlinker() {
        if(!mContext.getMeetingManager().hasUnseenMessages(mCollaboration.getUuid())) {
            mBlinker.stopBlink(mTextItemListener);
            mTextItemListener = null;
            return;
        }
        if(mTextItemListener == null) {
            mTextItemListener = createNewExpandBarBlinker(
                mMessageListWidget.getFirst(),
                mMessageListWidget.getSecond(),
                TEXT_DARK,
                TEXT_LIGHT
            );
            mBlinker.startBlinkWithDurations(mTextItemListener, 1750, 250);
        }
    }

    /**
     * Same create-once or stop rule as the message blinker, driven by the invite manager's
     * unseen-file check.
     */
    private void refreshFileBlinker() {
        if(!mContext.getInviteManager().hasUnseenFiles(mCollaboration.getUuid())) {
            mBlinker.stopBlink(mFileItemListener);
            mFileItemListener = null;
            return;
        }
        if(mFileItemListener == null) {
            mFileItemListener = createNewExpandBarBlinker(
                mFilesListWidget.getFirst(),
                mFilesListWidget.getSecond(),
                FILES_DARK,
                FILES_LIGHT
            );
            mBlinker.startBlinkWithDurations(mFileItemListener, 1750, 250);
        }
    }

    /**
     * Same rule for the members section, driven by unseen video from the presence manager.
     */
    private void refreshMembersBlinker() {
        if(!mContext.getPresenceManager().hasUnseenVideo(mCollaboration.getUuid())) {
            mBlinker.stopBlink(mMembersItemBlinker);
            mMembersItemBlinker = null;
            return;
        }
        if(mMembersItemBlinker == null) {
            mMembersItemBlinker = createNewExpandBarBlinker(
                mMemberListWidget.getFirst(),
                mMemberListWidget.getSecond(),
                MEMBERS_DARK,
                MEMBERS_LIGHT
            );
            mBlinker.startBlinkWithDurations(mMembersItemBlinker, 1750, 250);
        }
    }

    /**
     * Binding to the shared colour property makes the blinker follow every later setColor call
     * without being recreated.
     */
    private ExpandBarBlinker createNewExpandBarBlinker(
        TitledPane window,
        IncidentExpandBarController controller,
        String defaultIconPath,
        String offIconPath) {
        ExpandBarBlinker ebc = new ExpandBarBlinker(window, controller, defaultIconPath, offIconPath);
        ebc.getColorProperty().bind(mIncidentColorObjectProperty);
        return ebc;
    }

    @Override
    public boolean onSelected(HotBarItem item, ButtonState buttonState) {
        setMinimized(false);
        switch (item) {
            case MEMBERS:
            case VIDEO:
                if(mMemberListWidget != null) {
                    mMemberListWidget.getSecond().setExpanded(true);
                }
                mContext.getPresenceManager().markVideoSeen(mCollaboration.getUuid());
                break;
            case MESSAGES:
                if(mMessageListWidget != null) {
                    mMessageListWidget.getSecond().setExpanded(true);
                }
                mContext.getMeetingManager().markMessagesSeen(mCollaboration.getUuid());
                break;
            case FILES:
                if(mFilesListWidget != null) {
                    mFilesListWidget.getSecond().setExpanded(true);
                }
                mContext.getInviteManager().markFilesSeen(mCollaboration.getUuid());
                break;
            default:
                throw new IllegalArgumentException("Unhandled expand action: " + item);
        }
        return false;
    }

    @Subscribe
    public void onGetReceivedInvitations(GetReceivedInvitesEvent e) {
        if(!e.hasError()) {
            updateUi();
        }
    }

    @Subscribe
    public void onCollabMember(GetCollaborationMembersEvent event) {
        if(event == null) {
            return;
        }
        if(!StringUtils.equals(event.getCollaborationUuid(), mCollaboration.getUuid())) {
            return;
        }
        FxUtils.runLater(() -> mMemberItemTitleStringBinding.invalidate());
    }

    @Subscribe
    public void onAcceptInvitation(AcceptInvitationEvent e) {
        if(e.isSuccess()) {
            updateUi();
        }
    }

    @Subscribe
    public void onRejectInvitation(DeclineInvitationEvent e) {
        if(e.isSuccess()) {
            updateUi();
        }
    }

    @Subscribe
    public void onIncidentColorEvent(ColorChangeEvent event) {
        // Only a colour change for this collaboration triggers a refresh.
        if(event.getCollaboration().getUuid().equals(mCollaboration.getUuid())) {
            updateUi();
        }
    }

    @Subscribe
    public void onGetCollaborationMembersEvent(GetCollaborationMembersEvent e) {
        // Unlike onCollabMember, this handler has no null guard and refreshes ghost state and
        // colour.
        if(e.getCollaborationUuid().equals(mCollaboration.getUuid())) {
            updateUi();
        }
    }

    @Subscribe
    public void onGetIssuedInvitesEvent(GetIssuedInvitesEvent e) {
        updateUi();
    }

    @Subscribe
    public void onUninviteEntityEvent(UninviteEntityEvent e) {
        updateUi();
    }

    @Subscribe
    public void onInviteEntityEvent(InviteEntityEvent e) {
        updateUi();
    }

    @Subscribe
    public void onGetMyCollaborations(GetMyCollaborationsEvent e) {
        if(!e.hasError()) {
            Collaboration.doOnFound(e.getCollaborations(), mCollaboration.getUuid(), collaboration -> {
                mCollaboration = collaboration;
                updateUi();
            });
        }
    }

    @Subscribe
    public void onCallStatus(CallStatusEvent e) {
        if(e.getStatus() == CallStatus.DISCONNECTED) {
            FxUtils.runLater(() -> {
                if(mActiveVideoWidget != null &&
                    e.getRemoteUri().equals(mActiveVideoWidget.getSecond().getCallUri())) {
                    LOGGER.info("Video has disconnected for in-incident render. Removing.");
                    populateEmptyIncidentVideo();
                }
            });
        }
    }

    @Subscribe
    public void onGetLimitedControl(GetLimitedCollaborationsEvent e) {
        if(!e.hasError()) {
            Collaboration.doOnFound(e.getCollaborations(), mCollaboration.getUuid(), collaboration -> {
                mCollaboration = collaboration;
                updateUi();
            });
        }
    }

    @Subscribe
    public void onDatagramSeenEvent(TextMessageSeenEvent e) {
        if(e.getMessageId().equals(mCollaboration.getUuid())) {
           FxUtils.runLater(this::refreshTextMessageBlinker);
        }
    }

    @Subscribe
    public void onGetMessages(GetDatagramsEvent e) {
        if(!e.hasError() && e.getSubtype() == Media.Subtype.TXTMSG &&
            mCollaboration.getUuid().equals(e.getCollaborationUuid())) {
            FxUtils.runLater(this::refreshTextMessageBlinker);
        }
    }

    @Subscribe
    public void onFileSeenEvent(FilesSeenEvent e) {
        // The event's file id is compared with the collaboration UUID before refreshing the file
        // blinker.
        if(e.getFileId().equals(mCollaboration.getUuid())) {
            FxUtils.runLater(this::refreshFileBlinker);
        }
    }

    @Subscribe
    public void onMedia(GetCollaborationMediaEvent e) {
        // New media for this collaboration may be an unseen file, so the file blinker is
        // re-evaluated.
        if(!e.hasError() && e.getCollaborationUuid().equals(mCollaboration.getUuid())) {
            FxUtils.runLater(this::refreshFileBlinker);
        }
    }

    @Subscribe
    public void onVideoSeenEvent(CollabUpdatedEvent e) {
        // Any update to this collaboration re-checks unseen video for the members blinker.
        if(e.getCollaborationUuid().equals(mCollaboration.getUuid())) {
            FxUtils.runLater(this::refreshMembersBlinker);
        }
    }

    @Subscribe
    public void onVideoFrameStarting(CollabVideoEvent e) {
        if(!e.getCollaboration().getUuid().equals(mCollaboration.getUuid())) {
            return;
        }
        FxUtils.runLater(() -> {
            if(AppController.getInstance().hasFeature(e.getCallUri())) {
                return;
            }
            if(mActiveVideoWidget != null && mActiveVideoWidget.getSecond().getCallUri().equals(e.getCallUri())) {
                // Update the render id of the incident video if expanded
                mActiveVideoWidget.getSecond().setRenderId(e.getCallUri(), e.getRenderId());
            } else if(mActiveVideoWidget == null && mContext.getSettings().isShowVideoInIncident()) {
                // No active video yet, show this one in the incident if the setting is on
                populateInIncidentVideo(e.getCallUri(), e.getRenderId());
            } else {
                // Otherwise it belongs to a popup
                mContext.getPresenceManager().updateVideoState(mCollaboration, e.getRenderId(), e.getCallUri(), false);
            }

        });
    }

    @Subscribe
    public void onVideoCollapsed(VideoStateEvent e) {
        if(!e.getCollaboration().getUuid().equals(mCollaboration.getUuid())) {
            return;
        }
        FxUtils.runLater(() -> {
            if(e.isVisible()) {
                // Save the old video slot
                if(mActiveVideoWidget != null) {
                    mContext.getPresenceManager().updateVideoState(
                        mCollaboration,
                        mActiveVideoWidget.getSecond().getRenderId(),
                        mActiveVideoWidget.getSecond().getCallUri(),
                        false
                    );
                }
                populateInIncidentVideo(e.getCallUri(), e.getRenderId());
            }
            if(!e.isVisible()) {
                if(mActiveVideoWidget != null && mActiveVideoWidget.getSecond().getRenderId() == e.getRenderId()) {
                    populateEmptyIncidentVideo();
                }
            }
        });
    }

    @Subscribe
    public void onVideoFrameStopping(VideoDialogEvent e) {
        FxUtils.runLater(() -> {
            if(mActiveVideoWidget != null && mActiveVideoWidget.getSecond().getRenderId() == e.getRenderId()) {
                populateEmptyIncidentVideo();
            }
        });
    }

    @Subscribe
    public void onLogout(LogoutEvent2 event) {
        dispose();
    }

    /**
     * Handlers may run off the FX thread, so both refresh steps are deferred to it.
     */
    private void updateUi() {
        FxUtils.runLater(() -> {
            updateForGhostIncident();
            setColor(mContext.getCollaborationState(mCollaboration));
        });
    }

    /**
     * Each call creates a new video controller, installs it as the section content and expands the
     * section before assigning the render id; if creation throws, the error is logged and
     * mActiveVideoWidget keeps its previous value.
     */
    private void populateInIncidentVideo(String callId, int renderId) {
        try {
            mActiveVideoWidget = VideoItemController.create(mCollaboration, true);
            mActiveVideoWidget.getFirst().setPrefHeight(DEFAULT_PANE_PREF_HEIGHT);
            mVideoListWidget.getSecond().setContent(mActiveVideoWidget);
            mVideoListWidget.getSecond().setExpanded(true);
            mActiveVideoWidget.getSecond().setRenderId(callId, renderId);
        } catch (IOException e) {
            LOGGER.error("Unable to load video controller", e);
        }
    }

    /**
     * Restores the fixed-height placeholder and collapses the section; clearing mActiveVideoWidget
     * lets the next frame-start or collapse event place a new video here.
     */
    private void populateEmptyIncidentVideo() {
        Pane empty = new Pane();
        empty.setPrefHeight(DEFAULT_PANE_PREF_HEIGHT);
        mVideoListWidget.getSecond().setContent(new Pair2<>(empty, null));
        mVideoListWidget.getSecond().setExpanded(false);
        mActiveVideoWidget = null;
    }

}
