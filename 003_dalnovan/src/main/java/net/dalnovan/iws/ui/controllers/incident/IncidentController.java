/*
 * Builds and runs one incident's window content: a title, an audio section, and then either a
 * compact hotbar when minimized or, when maximized, a button bar and collapsible member, video,
 * message, file and activity panes. `setIncidentContext` must follow FXML `initialize`. It
 * registers for workspace events, wires drag-and-drop, applies the incident colour and builds the
 * maximized layout. Each swappable node is loaded from FXML once, cached in a field, and re-added
 * to `mainVbox` whenever the minimized state flips, while per-pane expand flags persist across
 * swaps. Workspace events are filtered by incident id and mostly applied through `UiRunner`: they
 * update the colour, the ghost state (viewer not a member), the single embedded video and the
 * unseen-item blinkers.
 */
package net.dalnovan.iws.ui.controllers.incident;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.blinker.Blinker;
import net.dalnovan.iws.ui.components.mdi.DesktopWindowContent;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragContent;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.controllers.incident.actions.ColorPickerController;
import net.dalnovan.iws.ui.controllers.incident.actions.MyMapButtonController;
import net.dalnovan.iws.ui.controllers.incident.actions.ShareVideoButtonController;
import net.dalnovan.iws.ui.controllers.incident.audio.AudioController;
import net.dalnovan.iws.ui.controllers.incident.event.ListActivityController;
import net.dalnovan.iws.ui.controllers.incident.file.FileListController;
import net.dalnovan.iws.ui.controllers.incident.hotbar.HotBarButtonState;
import net.dalnovan.iws.ui.controllers.incident.hotbar.HotBarController;
import net.dalnovan.iws.ui.controllers.incident.hotbar.HotBarSelectedListener;
import net.dalnovan.iws.ui.controllers.incident.hotbar.HotBarType;
import net.dalnovan.iws.ui.controllers.incident.member.MembersListController;
import net.dalnovan.iws.ui.controllers.incident.text.ListTextMessageScrollController;
import net.dalnovan.iws.ui.controllers.incident.title.IncidentTitleController;
import net.dalnovan.iws.ui.controllers.incident.video.ItemVideoController;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FileSeenEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageSeenEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoCollapseEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoExpandedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoSeenEvent;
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

public class IncidentController implements EventListener, HotBarSelectedListener, DesktopWindowContent {

  /**
   * Marker id set on every node that `setMinimized` swaps in and out. Title and audio nodes never
   * get it, so they stay put. It is built from `Class.toString`, so the value begins with "class "
   * followed by the qualified name.
   */
  private static final String CLOSABLE_ID = IncidentController.class + ".closable";
  /**
   * Preferred height for the embedded video, the message list and the empty placeholder left after
   * a video closes, so the video pane keeps its size when emptied.
   */
  private static final double DEFAULT_PANE_PREF_HEIGHT = 150;
  /**
   * Each DARK/LIGHT pair feeds one expand bar: the dark image is the bar's normal icon, and both
   * are handed to that bar's `IncidentExpandBarBlinker`.
   */
  private static final String FILES_DARK = "/images/expand_bars/eb_files.png";
  private static final String FILES_LIGHT = "/images/expand_bars/eb_files_white.png";
  private static final String TEXT_DARK = "/images/expand_bars/eb_texts.png";
  private static final String TEXT_LIGHT = "/images/expand_bars/eb_texts_white.png";
  private static final String MEMBERS_DARK = "/images/expand_bars/eb_members.png";
  private static final String MEMBERS_LIGHT = "/images/expand_bars/eb_members_white.png";
  private Logger LOGGER = LogManager.getLogger(IncidentController.class);
  private IncidentContext mIncidentContext;
  private Incident mIncident;
  private EdgeContext mEdgeContext;
  private Blinker mBlinker;
  /**
   * Running blinkers for unseen texts, files and videos. Null means none is active, which the
   * `refresh*Blinker` methods test so they never start a second blinker for the same bar.
   */
  private IncidentExpandBarBlinker mTextItemListener, mFileItemListener, mMembersItemListener;
  /**
   * Current incident colour. Every blinker binds to it, so a colour change reaches blinkers that
   * are already running.
   */
  private ObjectProperty<IncidentColor> mIncidentColorObjectProperty = new SimpleObjectProperty<>();
  /**
   * Created lazily on the first maximize and reused afterwards. The video pane stays null on a
   * local EPSW runtime or when no `RuntimeManager` is registered, so every use of it is
   * null-guarded.
   */
  private TitledPane mMemberExpandPane, mVideoExpandPane, mMessageExpandPane, mFilesExpandPane, mEventExpandPane;
  private IncidentExpandBarController mMemberExpandController, mTextExpandController, mFileExpandController;
  private Node mNotificationBar;
  private GridPane mButtonBar;
  private Pane mColorPicker;
  private ShareVideoButtonController mShareVideoController;
  /**
   * Null until the first minimize; `setMinimized` checks it before refreshing the hotbar.
   */
  private HotBarController mNotificationController;
  private MyMapButtonController mMapButtonController;
  /**
   * Controller of the video currently embedded in the video pane, or null when the slot is free.
   * Playing and closing both read it to decide who owns the slot.
   */
  private ItemVideoController mActiveVideoController;
  /**
   * Last ghost state applied, compared by `setIsGhostIncident` to skip repeat work on non-forced
   * calls.
   */
  private boolean mIsGhostIncident;
  /**
   * Remembered expand state of each pane, written by the pane's expanded listener. A pane re-added
   * after a minimize opens as the user left it, and leaving ghost mode restores from these flags.
   * Only members start expanded.
   */
  private boolean mMembersExpanded = true,
          mVideoExpanded = false,
          mFilesExpanded = false,
          mTextExpanded = false,
          mActivityExpanded = false;

  @FXML
  private IncidentTitleController titleController;

  @FXML
  private AudioController audioController;

  @FXML
  private VBox root;

  @FXML
  private VBox mainVbox;

  /**
   * Runs when the FXML loads, before `setIncidentContext`. The blinker fetched here is needed
   * later by the refresh methods, and root caching with the SPEED hint favours fast redraw over
   * quality.
   */
  @FXML
  public void initialize() {
    mBlinker = ApplicationContext.get(Blinker.class);
    root.setCache(true);
    root.setCacheHint(CacheHint.SPEED);
  }

  /**
   * Entry point after FXML load, expected once per controller since it registers a listener and
   * drag handlers each time. `mEdgeContext` must be set before `setMinimized`, because building
   * the button bar reads `isSharingVideoAllowed` from it.
   */
  public void setIncidentContext(IncidentContext incidentContext) {
    mIncidentContext = incidentContext;
    mIncident = incidentContext.getIncident();
    LOGGER.debug("Incident set on IncidentController: " + mIncident.getIncidentNetId());

    mEdgeContext = ApplicationContext.get(EdgeContext.class);
    // Registered on the workspace context; `dispose` removes it from that same context.
    mEdgeContext.getWorkspaceContext().addEventLisntener(this);

    addDragDropListener();
    setColor(mIncidentContext.getIncidentColor());
    titleController.setIncidentContext(mIncidentContext);
    // The title bar's minimized toggle drives the layout swap; `setMinimized` pushes the value
    // back into the title controller.
    titleController.minimizedProperty().addListener((observable, oldValue, newValue) -> {
      LOGGER.debug("Minimizing incident: " + newValue);
      setMinimized(newValue);
    });
    audioController.setIncidentContext(mIncidentContext);
    // First call builds every maximized pane, so later hotbar selections and events find them
    // non-null.
    setMinimized(false);

    // Apply the current ghost state to the controls regardless of the previous state
    setIsGhostIncident(!mIncidentContext.isMember(), true);
  }

  /**
   * Tolerates null because `addVideoList` passes a video pane that was never created.
   */
  private void addNodeToIncident(Node node) {
    if (node != null) {
      mainVbox.getChildren().add(node);
    }
  }

  /**
   * A drop may carry both a string and files, and both are handled. A string is only acted on when
   * `EndpointDragSerializer` recognises it, and each file is shared separately. The drop counts as
   * completed if either branch ran; an unrecognised string alone reports failure.
   */
  private void addDragDropListener() {
    root.setOnDragDropped(
       event -> {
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
         if (db.hasFiles()) {
           LOGGER.debug("Drag contains files, adding to incident: " + mIncident.getIncidentNetId());
           List<File> files = db.getFiles();
           for (File file : files) {
             mIncidentContext.getFileManager().shareFile(file);
           }
           // Set even when the file list is empty, as long as the dragboard reports files.
           success = true;
         }
         event.setDropCompleted(success);
         event.consume();
       });

    // Strings are accepted only for LINK and files for any mode. Other drags accept nothing, so
    // the drop handler is not called for them.
    root.setOnDragOver(event -> {
      if (event.getDragboard().hasString()) {
        event.acceptTransferModes(TransferMode.LINK);
      }
      if (event.getDragboard().hasFiles()) {
        event.acceptTransferModes(TransferMode.ANY);
      }
      event.consume();
    });
  }

  /**
   * Writes the colour property first so bound blinkers pick it up, then paints the root. For
   * example, RGB 255,0,0 becomes a background of the hex string `ColorUtil` produces for red.
   */
  private void setColor(IncidentColor incidentColor) {

    mIncidentColorObjectProperty.setValue(incidentColor);

    Color color = Color
            .rgb(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue());

    // `setStyle` replaces the root's whole inline style, so this must stay the only inline style
    // set on root.
    root.setStyle("-fx-background-color: " + ColorUtil.colorToHex(color));

  }

  /**
   * Removes every node tagged `CLOSABLE_ID`, then adds either the hotbar or, in fixed order, the
   * button bar and the members, video, messages, files and activity panes. Because the panes are
   * cached, a minimize then maximize re-adds the same nodes and their content and listeners
   * survive.
   */
  public void setMinimized(boolean minimized) {
    titleController.setMinimized(minimized);
    try {
      // Collects first and removes afterwards, because removing from `nodes` while iterating it
      // would break the iteration.
      List<Node> removeList = new ArrayList<Node>();
      ObservableList<Node> nodes = mainVbox.getChildren();

      for (Node node : nodes) {
        if (CLOSABLE_ID.equals(node.getId())) {
          removeList.add(node);
        }
      }

      for (Node node : removeList) {
        nodes.remove(node);
      }

      // Refreshed before it is possibly re-added, so the hotbar reflects current counts when
      // shown.
      if (mNotificationController != null) {
        mNotificationController.refreshDisplay();
      }

      if (minimized) {
        LOGGER.debug("Minimizing incident");
        addNotificationBar();
      } else {
        LOGGER.debug("Maximizing incident");
        addButtonBar();
        addMemberList();
        addVideoList();
        addTextList();
        addFileList();
        addEventList();
      }

      // Forced so panes just created or re-added get disabled and collapsed again if the viewer is
      // not a member.
      setIsGhostIncident(!mIncidentContext.isMember(), true);

    } catch (IOException e) {
      LOGGER.error("Unable to load files", e);
    }
  }

  /**
   * Ghost means the viewer is not a member. It disables and collapses the message, video, file and
   * activity panes and disables the colour picker, share-video and map controls. The members pane
   * and title are untouched. With `force`, the state is reapplied even if unchanged; outside
   * ghost, each pane reopens only if its stored flag says so.
   */
  private void setIsGhostIncident(boolean isGhostIncident, boolean force) {
    if (isGhostIncident != mIsGhostIncident || force) {
      LOGGER.info(
              "Set ghost incident status for " + mIncidentContext.getIncident().getIncidentNetName() + " to: "
                      + isGhostIncident);

      if (audioController != null) {
        audioController.setIsGhostIncident(isGhostIncident);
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

    // Recorded even on a skipped update, so it always holds the latest requested state.
    mIsGhostIncident = isGhostIncident;
  }

  /**
   * The bar and member list are loaded once. The first listener records the expand flag. The
   * second clears the video manager's unseen count on expand, which is the same count
   * `refreshVideoBlinker` tests to decide whether the members bar blinks.
   */
  private void addMemberList() throws IOException {
    if (mMemberExpandPane == null) {
      FXMLLoader loader;
      loader =
          new FXMLLoader(getClass().getResource("/layout/incident/expand_bar.fxml"));
      mMemberExpandPane = loader.load();

      mMemberExpandController = loader.getController();
      mMemberExpandController
          .textProperty()
          .bind(I18N.createStringBinding("expand_bar_members"));
      mMemberExpandController.setIcon(new Image(MEMBERS_DARK));
      mMemberExpandPane.setExpanded(mMembersExpanded);
      mMemberExpandPane.setId(CLOSABLE_ID);
      mMemberExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
        mMembersExpanded = newValue;
      });

      // The member list is loaded from a second FXML file; the loader variable is reused so
      // `getController` returns the list's controller.
      loader = new FXMLLoader(getClass().getResource("/layout/incident/members/members_list.fxml"));
      Pane memberList = loader.load();
      MembersListController memberController = loader.getController();

      mMemberExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
        if (newValue) {
          LOGGER.debug("members list expanded, clearing seen items blinker");
          mIncidentContext.getVideoManager().clearUnseenVideos();
        }
      });

      memberController.setIncidentContext(mIncidentContext);
      mMemberExpandPane.setContent(memberList);
    }

    addNodeToIncident(mMemberExpandPane);
  }

  /**
   * Built only when a `RuntimeManager` exists and the runtime is not a local EPSW one. Otherwise
   * the field stays null, and each maximize retries creation.
   */
  private void addVideoList() throws IOException {
    if (mVideoExpandPane == null) {
      RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);

      // no video pane here for a local EPSW runtime
      if (runtimeManager != null && !runtimeManager.isLocalEpswRuntime()) {

        FXMLLoader loader;
        loader =
            new FXMLLoader(getClass().getResource("/layout/incident/expand_bar.fxml"));
        mVideoExpandPane = loader.load();
        mVideoExpandPane.setExpanded(mVideoExpanded);
        mVideoExpandPane.setId(CLOSABLE_ID);
        mVideoExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
          mVideoExpanded = newValue;
        });

        IncidentExpandBarController videoBarController = loader.getController();
        videoBarController
            .textProperty()
            .bind(I18N.createStringBinding("expand_bar_videos"));
        videoBarController.setIcon(new Image("/images/expand_bars/eb_videos.png"));

        // Runs after the pane exists, because `playIncidentVideo` does nothing while
        // `mVideoExpandPane` is null.
        initIncidentVideo();
      }
    }

    addNodeToIncident(mVideoExpandPane);
  }

  /**
   * Embeds the first holder found in COLLAPSED state that has a player, resolving its member
   * through the workspace context. It stops after one because the pane holds a single video.
   */
  private void initIncidentVideo() {
    LOGGER.debug("Initializing video in incident window");

    if (mIncidentContext.getVideoManager().getVideoHolderCount() > 0) {
      List<VideoHolder> videoHolders = mIncidentContext.getVideoManager().getVideoHolders();
      for (VideoHolder videoHolder : videoHolders) {
        if (VideoHolder.State.COLLAPSED.equals(videoHolder.getState())
                && (videoHolder.getVideoPlayer() != null)) {
          playIncidentVideo(
                  mIncidentContext
                          .getWorkspaceContext()
                          .getIncidentMember(videoHolder.getEndpointId(),
                                  videoHolder.getIncidentNetId()));
          break;
        }
      }
    }
  }

  /**
   * Decides whether `member`'s video takes the embedded slot. If nothing plays there, it does. If
   * another video plays and the new one is not consumed, the new one is expanded elsewhere and the
   * slot is unchanged. If the new one is consumed, the current one is expanded out and the new one
   * replaces it. For example, A playing plus consumed B collapsing gives expand(A) and B embedded.
   */
  private void playIncidentVideo(IncidentMember member) {

    if (member == null) {
      LOGGER.warn("Attempted to play video for a null incident member");
      return;
    }
    LOGGER.debug("Playing incident video for " + member.toString());

    if (mVideoExpandPane != null) {

      // Assumes the video manager has a holder for this endpoint, since the holder is dereferenced
      // directly.
      VideoHolder holder = mIncidentContext.getVideoManager().getVideoHolder(member.getEndpointId());
      // Read before the hand-off to the UI thread, so the decision uses the consumed state at call
      // time.
      boolean isConsumed = holder.isConsumed();

      if (!holder.isShowing()) {
        LOGGER.warn("Attempting to play a video that is no longer showing, returning");
        return;
      }

      UiRunner.run(() -> {

        IncidentMember currentlyPlayingMember = null;
        if (mActiveVideoController != null) {
          currentlyPlayingMember = mActiveVideoController.getIncidentMember();
        }

        if (currentlyPlayingMember != null && !isConsumed) {
          LOGGER.debug("In incident video window already taken and new video is not yet consumed, expanding new: "
              + member.getEndpointId());
          //if occupied and the new video hasn't been consumed, expand the new one
          mIncidentContext.getVideoManager().expandVideo(member);
          return;
        }

        if (currentlyPlayingMember != null && isConsumed) {
          LOGGER.debug("A consumed video is collapsing and incident window already taken, "
              + "expanding old: " + currentlyPlayingMember.getEndpointId());
          //if occupied and the new video has been consumed, expand the currently playing one
          mIncidentContext.getVideoManager().expandVideo(currentlyPlayingMember);
        }

        try {
          // Replacing the content drops the previous video node and controller, and the pane is
          // opened even if the user had collapsed it.
          FXMLLoader loader =
              new FXMLLoader(getClass().getResource("/layout/incident/video/item_video.fxml"));
          StackPane videoContent = loader.load();
          videoContent.setPrefHeight(DEFAULT_PANE_PREF_HEIGHT);
          mActiveVideoController = loader.getController();
          mActiveVideoController.setIncidentContext(mIncidentContext, member, true);
          mVideoExpandPane.setContent(videoContent);
          mVideoExpandPane.setExpanded(true);
        } catch (IOException e) {
          LOGGER.error("Unable to load video item!", e);
        }
      });
    }
  }

  /**
   * Empties the slot only if `endpointId` owns it. The pane collapses, gets an empty box of the
   * default height, and the controller is cleared so the next `playIncidentVideo` finds the slot
   * free.
   */
  private void closeIncidentVideo(String endpointId) {
    if (mVideoExpandPane != null) {
      UiRunner.run(() -> {
        // only close if this endpoint's video is the one playing here
        if (mActiveVideoController != null
            && endpointId.equals(mActiveVideoController.getIncidentMember().getEndpointId())) {
          mVideoExpandPane.setExpanded(false);
          HBox empty = new HBox();
          empty.setPrefHeight(DEFAULT_PANE_PREF_HEIGHT);
          mVideoExpandPane.setContent(empty);
          mActiveVideoController = null;
        }
      });
    }
  }

  /**
   * Loaded once. This controller is set as the selection listener, so hotbar clicks arrive in
   * `onSelected`.
   */
  private void addNotificationBar() throws IOException {
    if (mNotificationBar == null) {
      FXMLLoader loader =
              new FXMLLoader(getClass().getResource("/layout/incident/hotbar/hotbar.fxml"));
      mNotificationBar = loader.load();
      mNotificationBar.setId(CLOSABLE_ID);
      mNotificationController = loader.getController();
      mNotificationController.setHotBarSelectedListener(this);
      mNotificationController.setIncidentContext(mIncidentContext);
    }

    addNodeToIncident(mNotificationBar);
  }

  /**
   * Built once with share video only if sharing is allowed, the map only if the web map is on, and
   * the colour picker always last. `columnIndex` advances only after optional buttons, so the
   * picker takes the next free column.
   */
  private void addButtonBar() throws IOException {
    if (mButtonBar == null) {
      mButtonBar = new GridPane();
      mButtonBar.prefWidth(Integer.MAX_VALUE);
      mButtonBar.setAlignment(Pos.CENTER);
      mButtonBar.setHgap(4);
      mButtonBar.setId(CLOSABLE_ID);
      mButtonBar.setStyle("-fx-background-color: transparent; -fx-padding: 0 4 2 4");

      int columnIndex = 0;

      if (mEdgeContext.isSharingVideoAllowed()) {
        FXMLLoader loader = new FXMLLoader(
                getClass().getResource("/layout/incident/actions/share_video_button.fxml"));
        Control shareVideoButton = loader.load();
        mShareVideoController = loader.getController();
        mShareVideoController.setIncidentContext(mIncidentContext);

        mButtonBar.add(shareVideoButton, columnIndex++, 0);
      }

      SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
      if (systemArgs.isUseWebMap()) {
        FXMLLoader loader;
        loader =
            new FXMLLoader(getClass().getResource("/layout/incident/actions/show_map_button.fxml"));
        Control mapButton = loader.load();
        mMapButtonController = loader.getController();
        mMapButtonController.setIncidentContext(mIncidentContext);

        mButtonBar.add(mapButton, columnIndex++, 0);
      }

      FXMLLoader loader =
              new FXMLLoader(getClass().getResource("/layout/incident/actions/color_picker.fxml"));
      mColorPicker = loader.load();
      ColorPickerController colorController = loader.getController();
      colorController.setIncidentContext(mIncidentContext);

      mButtonBar.add(mColorPicker, columnIndex, 0);

      // Column widths split evenly by the button count. With all three buttons each column gets
      // 100/3 ≈ 33.3%; with only the picker it gets 100%.
      int count = mButtonBar.getChildren().size();

      for (int i = 0; i < count; i++) {
        ColumnConstraints cc = new ColumnConstraints();
        cc.setPercentWidth(100.0 / count);
        cc.setHgrow(Priority.ALWAYS);
        cc.setHalignment(HPos.CENTER);
        mButtonBar.getColumnConstraints().add(cc);
      }

      // A single growing row, matching the row index 0 used for every button.
      RowConstraints rc = new RowConstraints();
      rc.setVgrow(Priority.ALWAYS);
      mButtonBar.getRowConstraints().add(rc);
    }

    addNodeToIncident(mButtonBar);
  }

  /**
   * Message pane: the first listener records the expand flag, and the second clears unseen
   * messages whenever it opens. The list content gets the default height so the pane does not
   * collapse to its content size.
   */
  private void addTextList() throws IOException {

    if (mMessageExpandPane == null) {
      FXMLLoader loader;
      loader =
          new FXMLLoader(getClass().getResource("/layout/incident/expand_bar.fxml"));
      mMessageExpandPane = loader.load();
      mMessageExpandPane.setExpanded(mTextExpanded);
      mMessageExpandPane.setId(CLOSABLE_ID);
      mMessageExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
        mTextExpanded = newValue;
      });

      mTextExpandController = loader.getController();
      mTextExpandController
          .textProperty()
          .bind(I18N.createStringBinding("expand_bar_messages"));
      mTextExpandController.setIcon(new Image(TEXT_DARK));

      loader =
          new FXMLLoader(
              getClass().getResource("/layout/incident/text/list_text_message_scroll.fxml"));
      Pane messagePane = loader.load();
      messagePane.setPrefHeight(DEFAULT_PANE_PREF_HEIGHT);

      mMessageExpandPane.setContent(messagePane);

      mMessageExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
        if (newValue) {
          LOGGER.debug("Message list expanded, clearing seen items blinker");
          mIncidentContext.getMessageManager().clearUnseenMessages();
        }
      });

      ListTextMessageScrollController controller = loader.getController();

      controller.setIncidentContext(mIncidentContext);
    }

    addNodeToIncident(mMessageExpandPane);
  }

  /**
   * File pane, built like the message pane: expanding it clears unseen files, the count
   * `refreshFileBlinker` checks.
   */
  private void addFileList() throws IOException {

    if (mFilesExpandPane == null) {
      FXMLLoader loader;
      loader =
          new FXMLLoader(getClass().getResource("/layout/incident/expand_bar.fxml"));
      mFilesExpandPane = loader.load();
      mFilesExpandPane.setExpanded(mFilesExpanded);
      mFilesExpandPane.setId(CLOSABLE_ID);
      mFilesExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
        mFilesExpanded = newValue;
      });

      mFileExpandController = loader.getController();
      mFileExpandController
          .textProperty()
          .bind(I18N.createStringBinding("expand_bar_files"));
      mFileExpandController.setIcon(new Image(FILES_DARK));

      loader =
          new FXMLLoader(getClass().getResource("/layout/incident/files/file_list.fxml"));
      Node fileList = loader.load();
      FileListController filesController = loader.getController();
      mFilesExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
        if (newValue) {
          LOGGER.debug("file list expanded, clearing seen items blinker");
          mIncidentContext.getFileManager().clearUnseenFiles();
        }
      });

      filesController.setIncidentContext(mIncidentContext);
      mFilesExpandPane.setContent(fileList);
    }

    addNodeToIncident(mFilesExpandPane);
  }

  /**
   * Activity pane: content is loaded before the bar, and unlike the other panes it has no
   * unseen-count listener and no blinker.
   */
  private void addEventList() throws IOException {
    if (mEventExpandPane == null) {
      FXMLLoader loader;
      loader =
          new FXMLLoader(getClass().getResource("/layout/incident/event_log/list_activity.fxml"));
      Node activityList = loader.load();
      ListActivityController activityController = loader.getController();
      activityController.setIncidentContext(mIncidentContext);

      loader = new FXMLLoader(getClass().getResource("/layout/incident/expand_bar.fxml"));
      mEventExpandPane = loader.load();
      mEventExpandPane.setExpanded(mActivityExpanded);
      mEventExpandPane.setContent(activityList);
      mEventExpandPane.setId(CLOSABLE_ID);
      mEventExpandPane.expandedProperty().addListener((observable, oldValue, newValue) -> {
        mActivityExpanded = newValue;
      });

      IncidentExpandBarController eventBarController = loader.getController();

      eventBarController
          .textProperty()
          .bind(I18N.createStringBinding("expand_bar_activity"));
      eventBarController.setIcon(new Image("/images/expand_bars/eb_activity.png"));
    }

    addNodeToIncident(mEventExpandPane);
  }

  /**
   * With no unseen videos, any blinker stops and the field is cleared; otherwise one starts only
   * if none runs. The blink is shown on the members bar. With auto-play on, a delayed task clears
   * the unseen videos, which lets a later refresh stop the blink.
   */
  private void refreshVideoBlinker() {
    // Remove the blinker when there are no unseen videos
    if (mIncidentContext.getVideoManager().unseenVideoCount() <= 0) {
      mBlinker.removeBlink(mMembersItemListener);
      mMembersItemListener = null;
    } else if (mMembersItemListener == null) {

      mMembersItemListener =
          createNewExpandBarBlinker(mMemberExpandPane, mMemberExpandController, MEMBERS_DARK, MEMBERS_LIGHT);
      // The same 1750 and 250 arguments are passed to `syncBlink` for all three bars.
      mBlinker.syncBlink(mMembersItemListener, 1750, 250);

      if (mIncidentContext.getWorkspaceContext().isVideoAutoPlay()) {
        UiRunner.runLater(() -> mIncidentContext.getVideoManager().clearUnseenVideos(), 2500);
      }
    }
  }

  /**
   * Same start/stop rule as the video blinker, driven by the message manager's unseen count and
   * shown on the message bar.
   */
  private void refreshTextMessageBlinker() {

    // Remove the blinker when there are no unseen messages
    if (mIncidentContext.getMessageManager().unseenMessageCount() <= 0) {
      mBlinker.removeBlink(mTextItemListener);
      mTextItemListener = null;
    } else if (mTextItemListener == null) {

      mTextItemListener = createNewExpandBarBlinker(mMessageExpandPane, mTextExpandController, TEXT_DARK, TEXT_LIGHT);
      mBlinker.syncBlink(mTextItemListener, 1750, 250);
    }
  }

  /**
   * Same start/stop rule, driven by the file manager's unseen count and shown on the files bar.
   */
  private void refreshFileBlinker() {

    // Remove the blinker when there are no unseen files
    if (mIncidentContext.getFileManager().unseenFileCount() <= 0) {
      mBlinker.removeBlink(mFileItemListener);
      mFileItemListener = null;
    } else if (mFileItemListener == null) {

      mFileItemListener = createNewExpandBarBlinker(mFilesExpandPane, mFileExpandController, FILES_DARK, FILES_LIGHT);
      mBlinker.syncBlink(mFileItemListener, 1750, 250);
    }
  }

  /**
   * Every blinker is bound to the shared colour property, so later colour changes reach blinkers
   * already running.
   */
  private IncidentExpandBarBlinker createNewExpandBarBlinker(
      TitledPane titledPane, IncidentExpandBarController controller,
      String darkImage, String lightImage) {
    IncidentExpandBarBlinker blinker = new IncidentExpandBarBlinker(titledPane, controller, darkImage, lightImage);
    blinker.incidentColorObjectPropertyProperty().bind(mIncidentColorObjectProperty);

    return blinker;
  }

  /**
   * Hotbar click: maximizes first so the panes exist, then opens the chosen one. A missing video
   * pane (local EPSW runtime) leaves nothing opened. Any type outside the four cases throws.
   * Always returns false.
   */
  @Override
  public boolean onSelected(HotBarType action, HotBarButtonState currentState) {
    setMinimized(false);

    switch (action) {
      case MEMBERS:
        if (mMemberExpandPane != null) {
          mMemberExpandPane.setExpanded(true);
        }
        break;
      case VIDEO:
        if (mVideoExpandPane != null) {
          mVideoExpandPane.setExpanded(true);
        }
        break;
      case MESSAGES:
        if (mMessageExpandPane != null) {
          mMessageExpandPane.setExpanded(true);
        }
        break;
      case FILES:
        if (mFilesExpandPane != null) {
          mFilesExpandPane.setExpanded(true);
        }
        break;
      default:
        throw new IllegalArgumentException("Unhandled expand action: " + action);
    }

    return false;
  }

  /**
   * Each case acts only for this incident. Most UI changes go through `UiRunner`, while video
   * decisions start on the calling thread and defer their UI work inside `playIncidentVideo` and
   * `closeIncidentVideo`.
   */
  @Override
  public void onEvent(Event event) {
    switch (event.getEventType()) {
      case IncidentColorChange:
        IncidentColorChangeEvent changeEvent = (IncidentColorChangeEvent) event;
        if (changeEvent.getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          UiRunner.run(() -> setColor(changeEvent.getIncidentColor()));
        }
        break;
      case IncidentRemovedEvent:
        IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
        if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          // Unregisters from `mEdgeContext` when this incident is removed.
          mEdgeContext.removeEventListener(this);
        }
        break;
      case MemberRemovedEvent:
        MemberRemovedEvent memberRemovedEvent = (MemberRemovedEvent) event;
        if (StringUtils.equals(memberRemovedEvent.getIncidentMember().getIncidentNetId(), mIncident.getIncidentNetId())) {
          // Membership may have changed, so ghost state is recomputed unforced and applied only if
          // it differs.
          UiRunner.run(() -> setIsGhostIncident(!mIncidentContext.isMember(), false));
        }
        break;
      case MemberUpdatedEvent:
        MemberUpdatedEvent memberUpdatedEvent = (MemberUpdatedEvent) event;
        if (StringUtils.equals(memberUpdatedEvent.getIncidentMember().getIncidentNetId(), mIncident.getIncidentNetId())) {
          UiRunner.run(() -> setIsGhostIncident(!mIncidentContext.isMember(), false));
        }

        break;
      case VideoStoppedEvent:
        // The slot is emptied only when no holder is both COLLAPSED and still showing. Otherwise a
        // collapsed video remains to be displayed in this window.
        VideoStoppedEvent stoppedEvent = (VideoStoppedEvent) event;
        if (stoppedEvent.getIncidentId().equals(mIncident.getIncidentNetId())) {
          boolean close = true;
          List<VideoHolder> videoHolders = mIncidentContext.getVideoManager().getVideoHolders();
          for (VideoHolder videoHolder : videoHolders) {
            if (videoHolder.getState().equals(VideoHolder.State.COLLAPSED) && videoHolder
                .isShowing()) {
              close = false;
              break;
            }
          }
          if (close) {
            closeIncidentVideo(stoppedEvent.getEndpointId());
          }
        }
        break;
      // A video collapsing back into the incident is offered the embedded slot;
      // `playIncidentVideo` decides whether it takes it.
      case VideoCollapseEvent:
        VideoCollapseEvent collapseEvent = (VideoCollapseEvent) event;
        if (collapseEvent.getMember().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          playIncidentVideo(collapseEvent.getMember());
        }
        break;
      // A video expanded into its own window leaves the slot, if it was the one embedded here.
      case VideoExpandEvent:
        VideoExpandedEvent videoExpandedEvent = (VideoExpandedEvent) event;
        IncidentMember member = videoExpandedEvent.getMember();
        if (member.getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          closeIncidentVideo(member.getEndpointId());
        }
        break;
      case VideoSeenEvent:
        VideoSeenEvent videoUnseenEvent = (VideoSeenEvent) event;
        // Matched by video manager identity, not by incident id as the other cases are.
        if (videoUnseenEvent.getVideoManager() == mIncidentContext.getVideoManager()) {
          UiRunner.run(this::refreshVideoBlinker);
        }
        break;
      case TextMessageSeenEvent:
        TextMessageSeenEvent messageSeenEvent = (TextMessageSeenEvent) event;
        if (messageSeenEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          UiRunner.run(this::refreshTextMessageBlinker);
        }
        break;

      case FileSeenEvent:
        FileSeenEvent fileSeenEvent = (FileSeenEvent) event;
        if (fileSeenEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          UiRunner.run(this::refreshFileBlinker);
        }
        break;
      default:
        LOGGER.debug("Unsupported event type: " + event.getEventType());
        break;
    }
  }

  /**
   * Event types this controller subscribes to, matching the cases handled in `onEvent`; adding a
   * case there needs an entry here too.
   */
  @Override
  public List<EventType> getNotifyTypes() {
    List<EventType> eventTypes = new ArrayList<EventType>();

    eventTypes.add(EventType.IncidentColorChange);
    eventTypes.add(EventType.IncidentRemovedEvent);
    eventTypes.add(EventType.MemberRemovedEvent);
    eventTypes.add(EventType.MemberUpdatedEvent);
    eventTypes.add(EventType.VideoStoppedEvent);
    eventTypes.add(EventType.VideoCollapseEvent);
    eventTypes.add(EventType.VideoExpandEvent);
    eventTypes.add(EventType.VideoSeenEvent);
    eventTypes.add(EventType.FileSeenEvent);
    eventTypes.add(EventType.TextMessageSeenEvent);

    return eventTypes;
  }

  /**
   * Called when the hosting DesktopWindow is disposed; stops workspace events to this controller.
   */
  @Override
  public void dispose() {
    // Null when `setIncidentContext` never ran, meaning nothing was registered.
    if (mEdgeContext != null) {
      mEdgeContext.getWorkspaceContext().removeEventListener(this);
    }
  }

  /**
   * The Edge desktop never scrolls window content under the viewport edge, so the shift is not
   * applied.
   */
  @Override
  public void setContentShift(double offset) {
  }
}
