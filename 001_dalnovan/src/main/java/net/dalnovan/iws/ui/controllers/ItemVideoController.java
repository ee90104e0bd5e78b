/*
 * Builds one incident member's video tile: it attaches a VideoView to that member's video player,
 * shows a name bar with an expand/collapse button that slides in while the pointer is over the
 * video, and shows a slide-up panel of audio controls loaded from FXML. setIncidentContext must
 * follow FXML injection. It loads the audio panel, registers the controller on the workspace event
 * bus and starts the video. From then on, bus events start or shut down the video, update the
 * button icon and recolour the tile. A one-shot latch, opened by the pane's first layout-bounds
 * change, holds back attaching the view to the player until the view has a size.
 */
package net.dalnovan.iws.ui.controllers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.animation.TranslateTransition;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.CacheHint;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.components.video.VideoView;
import net.dalnovan.iws.ui.controllers.incident.AudioController;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoCollapseEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoExpandedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoStartedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoStoppedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;
import net.dalnovan.iws_desktop_context.context.extra.VideoHolder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemVideoController implements EventListener {

  private Logger LOGGER = LogManager.getLogger(ItemVideoController.class);

  private IncidentContext mIncidentContext;
  private IncidentMember mIncidentMember;
  /**
   * Set by showOverlay and cleared by hideOverlay; the delayed hide scheduled in
   * setIncidentContext reads it so the bar is not pulled away while the pointer is over the tile.
   */
  private boolean mIsMouseEntered;
  /**
   * Fixed by setIncidentContext; it marks this tile as the collapsed view, which reverses how
   * onEvent reacts to expand and collapse events.
   */
  private boolean mIsCollapsed;
  /**
   * Keeps startVideo from attaching twice; shutdownVideo clears it, and so does startVideo itself
   * when the holder is not showing.
   */
  private boolean mIsPlaying;
  private boolean mShowingAudioControls;
  private CountDownLatch mReadyLatch;

  private AudioController mAudioController;

  @FXML
  private StackPane videoStackPane;
  @FXML
  private VideoView videoView;
  @FXML
  private HBox overlayHBox;
  @FXML
  private HBox overlayHBoxSimple;
  @FXML
  private Label audioControlButtonLabelIcon;
  @FXML
  private Button expandVideoButton;
  @FXML
  private Label videoEndpointNameLabel;
  @FXML
  private Pane audioControlHolder;
  @FXML
  private Button audioControlButton;
  @FXML
  private Pane audioControls;

  @FXML
  private void initialize() {
    // The latch is created once per controller, so after the first layout any later startVideo
    // attaches without waiting.
    mReadyLatch = new CountDownLatch(1);
    videoView.fitWidthProperty().bind(videoStackPane.widthProperty());
    videoView.fitHeightProperty().bind(videoStackPane.heightProperty());
    videoView.setPreserveRatio(true);
    // Every bounds change counts down, but with a count of one only the first change has an
    // effect; later calls leave the latch at zero.
    videoStackPane.layoutBoundsProperty().addListener((observable, oldBounds, newBounds) -> {
      // notify waiting thread that we have initial size
      mReadyLatch.countDown();
    });
    videoStackPane.addEventHandler(MouseEvent.MOUSE_ENTERED, event -> {
      showOverlay();
    });
    videoStackPane.addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
      hideOverlay();
    });
  }

  public void setOverflowVisible(boolean visible) {
    overlayHBox.setVisible(visible);
    // Clearing managed as well as visible removes the hidden box from layout, so it takes no
    // space.
    overlayHBox.setManaged(visible);
  }

  public void setAudioControlsVisible(boolean visible) {
    // Resets the panel to its slid-down state and clears mShowingAudioControls before the holder's
    // visibility changes.
    hideAudioControls();
    audioControlHolder.setVisible(visible);
    audioControlHolder.setManaged(visible);
  }

  public void setOverlaySimpleVisible(boolean visible) {
    overlayHBoxSimple.setVisible(visible);
    overlayHBoxSimple.setManaged(visible);
  }

  /**
   * Precondition: member is non-null, since startVideo and onEvent read it. With a null context,
   * no listener is added and no video starts, but the audio panel still loads and receives the
   * null context.
   */
  public void setIncidentContext(IncidentContext incidentContext, IncidentMember member, boolean isCollapsed) {
    mIncidentContext = incidentContext;
    mIncidentMember = member;
    mIsCollapsed = isCollapsed;
    overlayHBox.prefWidthProperty().bind(videoStackPane.widthProperty());
    // NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the bar's maximum width follows its
    // preferred width, which is bound to the stack pane's width.
    overlayHBox.setMaxWidth(Double.NEGATIVE_INFINITY);
    setOverlaySimpleVisible(false);
    overlayHBoxSimple.minHeight(8.0d);
    try {
      // Must run before the holder settings below because it replaces audioControls and adds it to
      // the holder. On IOException the rest of this block is skipped, so the toggle button gets no
      // action.
      loadAudioControls();
      audioControlHolder.setManaged(false);
      audioControlHolder.setVisible(false);
      audioControlHolder.setOpacity(0.66);
      audioControlButton.textProperty().bind(I18N.createStringBinding("button_tx"));
      UiRunner.run(this::hideAudioControls);
      audioControlButton.setOnAction(event -> {
        if (mShowingAudioControls) {
          hideAudioControls();
        } else {
          showAudioControls();
        }
      });
    } catch (IOException e) {
      LOGGER.error("Unable to load audio controls", e);
    }
    // Registration comes before startVideo, so start, stop and expand events that arrive
    // afterwards reach this tile.
    if (mIncidentContext != null) {
      mIncidentContext.getWorkspaceContext().addEventLisntener(this);
      startVideo();
    }
    // The overlay starts in place (translate 0); after the delay it is hidden unless the pointer
    // has entered in the meantime.
    UiRunner.runLater(() -> {
      if (!mIsMouseEntered) {
        hideOverlay();
      }
    }, 1000);
  }

  public IncidentMember getIncidentMember() {
    return mIncidentMember;
  }

  private void startVideo() {
    // mIsPlaying is set before the holder lookup; if the holder exists but is not showing, the
    // method resets it and returns before the label, button and colour are set up, so a later
    // VideoStartedEvent can try again.
    if (!mIsPlaying) {
      mIsPlaying = true;
      VideoHolder holder = mIncidentContext.getVideoManager().getVideoHolder(mIncidentMember.getEndpointId());
      if (holder != null && holder.getVideoPlayer() != null) {
        if (!holder.isShowing()) {
          LOGGER.debug("Video holder is not showing on play requested, returning:" + holder.getEndpointId());
          mIsPlaying = false;
          return;
        }
        holder.markConsumed();
        addVideoAfterInitialPaneSize(holder);
      } else {
        LOGGER.warn("Video holder was '" + holder + "' for " +
          mIncidentMember.getName() + " - if not 'null' the player was!");
      }
      String label = mIncidentMember.getAgency() + ": " + mIncidentMember.getName();
      videoEndpointNameLabel.setText(label);
      videoEndpointNameLabel.setTooltip(new Tooltip(label));
      // The holder's state is read at click time: COLLAPSED calls expandVideo, and any other state
      // calls collapseVideo. The resulting events then update the icon and the video.
      expandVideoButton.setOnAction(event -> {
        LOGGER.debug("Expand/Collapse video button is clicked on " + mIncidentMember.getIncidentNetId());
        VideoHolder videoHolder = mIncidentContext.getVideoManager()
          .getVideoHolder(mIncidentMember.getEndpointId());
        if (videoHolder != null) {
          if (VideoHolder.State.COLLAPSED.equals(videoHolder.getState())) {
            mIncidentContext.getVideoManager().expandVideo(mIncidentMember);
          } else {
            mIncidentContext.getVideoManager().collapseVideo(mIncidentMember);
          }
        }
      });
      // force is true so both bars get the incident colour even while they are unmanaged at start.
      updateIncidentColor(mIncidentContext.getIncidentColor(), true);
      updateButtonState();
    }
  }

  private void addVideoAfterInitialPaneSize(VideoHolder holder) {
    // A separate thread waits because await can block for up to 60 seconds, and the latch is only
    // released by a layout pass on the FX thread. On timeout or interrupt, the view is never added
    // as a paint listener of this player.
    new Thread(() -> {
      // block until videoView has an initial size from it's container
      boolean success = false;
      try {
        success = mReadyLatch.await(60, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        LOGGER.info("Interrupted waiting for initial pane size");
      }
      if (success) {
        holder.getVideoPlayer().addVideoPaintListener(videoView);
      } else {
        LOGGER.warn("[WARNING] Was unable to get initial pane size");
      }
    }, "VideoWaitForInitialSize").start();
  }

  /**
   * The icon shows the action a click will take: the expand arrow while the holder is COLLAPSED,
   * otherwise the collapse arrow.
   */
  private void updateButtonState() {
    if (mIncidentContext != null && mIncidentMember != null) {
      VideoHolder holder =
        mIncidentContext.getVideoManager().getVideoHolder(mIncidentMember.getEndpointId());
      if (holder != null) {
        if (VideoHolder.State.COLLAPSED.equals(holder.getState())) {
          expandVideoButton.setGraphic(new ImageView((new Image("/images/button/expand_arrow.png"))));
        } else {
          expandVideoButton.setGraphic(new ImageView(new Image("/images/button/collapse_arrow.png")));
        }
      }
    }
  }

  /**
   * Color events pass force false, which restyles only the bars that are managed; the audio button
   * is restyled every time. For example, RGB 200,30,30 gives the overlay rgba(200, 30, 30, 0.5)
   * and the simple bar and button rgba(200, 30, 30, 1), with a text fill chosen by ColorUtil from
   * the same RGB.
   */
  private void updateIncidentColor(IncidentColor incidentColor, boolean force) {
    if (force || overlayHBox.isManaged()) {
      String style = "-fx-background-color: rgba(" +
        incidentColor.getRed() + ", " +
        incidentColor.getGreen() + ", " +
        incidentColor.getBlue() + ", 0.5)";
      overlayHBox.setStyle(style);
    }
    // The trailing semicolon is needed because the text-fill declaration is appended to this
    // string for the audio button.
    String solidColor = "-fx-background-color: rgba(" +
      incidentColor.getRed() + ", " +
      incidentColor.getGreen() + ", " +
      incidentColor.getBlue() + ", 1);";
    if (force || overlayHBoxSimple.isManaged()) {
      overlayHBoxSimple.setStyle(solidColor);
    }
    String textColor = ColorUtil.generateTextStyle(
      Color.rgb(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue())
    );
    audioControlButton.setStyle(solidColor + " -fx-text-fill: " + textColor);
  }

  private void showOverlay() {
    mIsMouseEntered = true;
    // The cache with the SPEED hint is set before each slide so the bar is moved as a cached
    // bitmap.
    overlayHBox.setCache(true);
    overlayHBox.setCacheHint(CacheHint.SPEED);
    TranslateTransition showTransition = new TranslateTransition(new Duration(350), overlayHBox);
    showTransition.setToY(0);
    showTransition.play();
  }

  private void hideOverlay() {
    mIsMouseEntered = false;
    overlayHBox.setCache(true);
    overlayHBox.setCacheHint(CacheHint.SPEED);
    TranslateTransition hideTransition = new TranslateTransition(new Duration(350), overlayHBox);
    // Moves the bar up by its own current height, so it slides off above the tile's top edge;
    // showOverlay brings it back to 0.
    hideTransition.setToY(-overlayHBox.getHeight());
    hideTransition.play();
  }

  private void showAudioControls() {
    mShowingAudioControls = true;
    audioControlButtonLabelIcon.setGraphic(new ImageView(
      new Image(this.getClass().getResourceAsStream("/images/button/expand-dark.png"))));
    // Slides the holder back to its laid-out position, undoing the downward offset applied by
    // hideAudioControls.
    TranslateTransition showTransition = new TranslateTransition(new Duration(350), audioControlHolder);
    showTransition.setToY(0);
    showTransition.play();
  }

  private void hideAudioControls() {
    mShowingAudioControls = false;
    audioControlButtonLabelIcon.setGraphic(new ImageView(
      new Image(this.getClass().getResourceAsStream("/images/button/collapse-dark.png"))));
    TranslateTransition hideTransition = new TranslateTransition(new Duration(350), audioControlHolder);
    // Moves the holder down by the height of the loaded panel, so only the toggle stays in view.
    hideTransition.setToY(audioControls.getHeight());
    hideTransition.play();
  }

  /**
   * Needs a non-null incident context. It unregisters from events, takes the view off the player's
   * frames and clears the last frame (the view paints frames directly, with no decoder to stop), so
   * startVideo can attach again later.
   */
  public void shutdownVideo() {
    LOGGER.debug("Shutting down video");
    mIncidentContext.getWorkspaceContext().removeEventListener(this);
    VideoHolder holder = mIncidentContext.getVideoManager().getVideoHolder(mIncidentMember.getEndpointId());
    if (holder != null && holder.getVideoPlayer() != null) {
      holder.getVideoPlayer().removeVideoPaintListener(videoView);
    }
    videoView.setImage(null);
    mIsPlaying = false;
  }

  /**
   * Replaces the FXML-injected audioControls with the loaded root, so hideAudioControls measures
   * the panel that was loaded. It reads mIncidentContext, so the context must be assigned first.
   */
  private void loadAudioControls() throws IOException {
    FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/layout/classic/view/incident_audio.fxml"));
    audioControls = loader.load();
    mAudioController = loader.getController();
    mAudioController.setIncident(mIncidentContext);
    audioControlHolder.getChildren().add(audioControls);
  }

  @Override
  public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
    switch (event.getEventType()) {
      case VideoStoppedEvent:
        // Unlike the other cases, a stop is handled by calling shutdownVideo directly rather than
        // through UiRunner. It needs both the incident id and the endpoint id to match.
        VideoStoppedEvent stoppedEvent = (VideoStoppedEvent) event;
        if (stoppedEvent.getIncidentId().equals(mIncidentMember.getIncidentNetId())) {
          if (stoppedEvent.getEndpointId().equals(mIncidentMember.getEndpointId())) {
            shutdownVideo();
          }
        }
      break;
      case VideoStartedEvent:
        VideoStartedEvent startedEvent = (VideoStartedEvent) event;
        // Only the endpoint id is compared here, not the incident.
        if (Objects.equals(startedEvent.getVideoHolder().getEndpointId(), mIncidentMember.getEndpointId())) {
          UiRunner.run(() -> startVideo());
        }
      break;
      case IncidentRemovedEvent:
        IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
        if (removedEvent.getIncident().getIncidentNetId().equals(mIncidentMember.getIncidentNetId())) {
          // Only unregisters from the bus; the player's paint listener and the view are left as
          // they are.
          mIncidentContext.getWorkspaceContext().removeEventListener(this);
        }
        break;
      case VideoCollapseEvent:
        VideoCollapseEvent collapseEvent = (VideoCollapseEvent) event;
        if (collapseEvent.getMember().equals(mIncidentMember)) {
          // For the same member, the collapsed tile starts and the expanded tile shuts down, so
          // only one of them draws frames.
          UiRunner.run(() -> {
            updateButtonState();
            if (mIsCollapsed) {
              startVideo();
            } else {
              shutdownVideo();
            }
          });
        }
      break;
      case VideoExpandEvent:
        VideoExpandedEvent expandedEvent = (VideoExpandedEvent) event;
        if (expandedEvent.getMember().equals(mIncidentMember)) {
          // The reverse of the collapse case: the expanded tile starts and the collapsed tile
          // shuts down.
          UiRunner.run(() -> {
            updateButtonState();
            if (mIsCollapsed) {
              shutdownVideo();
            } else {
              startVideo();
            }
          });
        }
      break;
      case IncidentColorChange:
        IncidentColorChangeEvent colorChangeEvent = (IncidentColorChangeEvent) event;
        if (mIncidentMember != null &&
          colorChangeEvent.getIncidentNetId().equals(mIncidentMember.getIncidentNetId())) {
          LOGGER.debug("Updating video incident color for " + colorChangeEvent.getIncidentNetId());
          UiRunner.run(() -> updateIncidentColor(colorChangeEvent.getIncidentColor(), false));
        }
        break;
      default:
        LOGGER.debug("Unhandled event " + event.getEventType());
      break;
    }
  }

  @Override
  public List<EventType> getNotifyTypes() {
    List<EventType> eventTypes = new ArrayList<>();
    eventTypes.add(EventType.VideoStoppedEvent);
    eventTypes.add(EventType.VideoStartedEvent);
    eventTypes.add(EventType.IncidentRemovedEvent);
    eventTypes.add(EventType.VideoCollapseEvent);
    eventTypes.add(EventType.VideoExpandEvent);
    eventTypes.add(EventType.IncidentColorChange);
    return eventTypes;
  }

}
