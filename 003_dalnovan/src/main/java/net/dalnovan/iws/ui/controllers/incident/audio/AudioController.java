/*
 * Drives the TX and ICOM audio panel for one incident: it wires push-to-talk, select and mute
 * controls to the IncidentContext, and redraws the two audio bars from workspace events.
 * setIncidentContext needs the FXML controls already injected, because it attaches handlers to
 * them and registers this object as an event listener; dispose, or an IncidentRemovedEvent for
 * this incident, unregisters it. onEvent filters events by incident net id and updates four
 * volatile receive/transmit flags, which refreshAudioImages turns into a fill level and colour for
 * each bar. A last-talker event can start a blink on one bar through the shared Blinker, held in
 * mCurrentBlinkListener so that later events can cancel it.
 */
package net.dalnovan.iws.ui.controllers.incident.audio;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.blinker.Blinker;
import net.dalnovan.iws.ui.blinker.BlinkerListener;
import net.dalnovan.iws.ui.blinker.BlinkerTime;
import net.dalnovan.iws.ui.components.DisposableController;
import net.dalnovan.iws_desktop_context.backend.event.AudioGlobalLastTalker;
import net.dalnovan.iws_desktop_context.backend.event.AudioMuteEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioReceivedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioSelectedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioTransmitEvent;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.OSValidator;
import net.dalnovan.iws_desktop_context.context.extra.Talker;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AudioController implements EventListener, DisposableController {
  private final Logger LOGGER = LogManager.getLogger(AudioController.class);
  private IncidentContext mIncidentContext;
  private Incident mIncident;

  /**
   * Receive and transmit state per audio type, written in onEvent and read by the refresh handed
   * to UiRunner.run; volatile so the later refresh sees the latest writes.
   */
  private volatile boolean mTxReceive;
  private volatile boolean mTxTransmit;
  private volatile boolean mIcomReceive;
  private volatile boolean mIcomTransmit;

  private Blinker mBlinker;
  /**
   * The blink currently registered with mBlinker, or null; every path that starts, cancels or
   * replaces a blink removes this one from the Blinker first so that at most one runs for this
   * panel.
   */
  private BlinkerListener mCurrentBlinkListener;

  @FXML private Pane audio;
  @FXML private Button txButton;
  @FXML private Button icomButton;
  @FXML private AudioBar mTxAudioBar;
  @FXML private AudioBar mIcomAudioBar;
  @FXML private ToggleButton txSelect;
  @FXML private ToggleButton icomSelect;
  @FXML private ToggleButton txMuteButton;
  @FXML private ToggleButton icomMuteButton;

  @FXML
  private void initialize() {
    mBlinker = ApplicationContext.get(Blinker.class);

    // Both bars start with 12 separators; bugFixForFx962 may lower this to 10 once the window's
    // output scale is known.
    mIcomAudioBar.verticalSeparatorCountProperty().setValue(12);
    mTxAudioBar.verticalSeparatorCountProperty().setValue(12);
    // The scale check must wait until the pane has a scene and that scene has a window, so
    // listeners are chained scene to window to outputScaleX, and the check reruns each time any of
    // the three changes.
    audio
        .sceneProperty()
        .addListener(
            (observable, oldScene, newScene) -> {
              if (newScene == null) {
                return;
              }

              newScene
                  .windowProperty()
                  .addListener(
                      (observableWindow, oldWindow, newWindow) -> {
                        if (newWindow != null) {
                          newWindow
                              .outputScaleXProperty()
                              .addListener(
                                  (observableScale, oldScale, newScale) -> {
                                    bugFixForFx962();
                                  });
                        }
                        bugFixForFx962();
                      });
              bugFixForFx962();
            });
  }

  /**
   * A null context is stored but registers nothing, so no handlers are attached and onEvent
   * filters out incident-specific events because mIncident stays unset.
   */
  public void setIncidentContext(IncidentContext incidentContext) {
    mIncidentContext = incidentContext;

    if (mIncidentContext != null) {
      mIncidentContext.getWorkspaceContext().addEventLisntener(this);
      mIncident = incidentContext.getIncident();
      // A talkgroup has no ICOM path: ICOM controls are hidden and the TX button and select widen
      // to both grid columns, with 56-pixel left and right margins.
      if (mIncident.isTalkgroup()) {
        icomButton.setVisible(false);
        icomSelect.setVisible(false);
        mIcomAudioBar.setVisible(false);
        icomMuteButton.setVisible(false);
        GridPane.setColumnSpan(txButton, 2);
        GridPane.setColumnSpan(txSelect, 2);
        Insets insets = new Insets(0, 56, 0, 56);
        GridPane.setMargin(txButton, insets);
        GridPane.setMargin(txSelect, insets);
      }

      txButton.addEventHandler(
          MouseEvent.MOUSE_PRESSED,
          event -> {
            // Touch input also produces synthesized mouse events; skipping them leaves the touch
            // handlers below as the only source, so one touch does not start or stop transmission
            // twice.
            if (event.isSynthesized()) {
              return;
            }
            LOGGER.debug("TX is pressed on: " + mIncident.getIncidentNetId());
            mIncidentContext.audioTransmission(AudioType.TX, true);
          });

      txButton.addEventHandler(
          MouseEvent.MOUSE_RELEASED,
          event -> {
            if (event.isSynthesized()) {
              return;
            }
            LOGGER.debug("TX is released on: " + mIncident.getIncidentNetId());
            mIncidentContext.audioTransmission(AudioType.TX, false);
          });

      txButton.setOnTouchPressed(
          event -> {
            LOGGER.debug("TX is touched on: " + mIncident.getIncidentNetId());
            mIncidentContext.audioTransmission(AudioType.TX, true);
            // The touchPressed style class marks the button as held while a finger is down.
            txButton.getStyleClass().add("touchPressed");
          });

      txButton.setOnTouchReleased(
          event -> {
            LOGGER.debug("TX is released on: " + mIncident.getIncidentNetId());
            mIncidentContext.audioTransmission(AudioType.TX, false);
            // ObservableList.remove drops only the first match, and repeated touch presses can add
            // the class more than once, so it is removed until none remain.
            while (txButton.getStyleClass().contains("touchPressed")) {
              txButton.getStyleClass().remove("touchPressed");
            }
          });

      icomButton.addEventHandler(
          MouseEvent.MOUSE_PRESSED,
          event -> {
            if (event.isSynthesized()) {
              return;
            }
            LOGGER.debug("ICOM is pressed on: " + mIncident.getIncidentNetId());
            mIncidentContext.audioTransmission(AudioType.ICOM, true);
          });

      icomButton.addEventHandler(
          MouseEvent.MOUSE_RELEASED,
          event -> {
            if (event.isSynthesized()) {
              return;
            }
            LOGGER.debug("ICOM is released on: " + mIncident.getIncidentNetId());
            mIncidentContext.audioTransmission(AudioType.ICOM, false);
          });

      icomButton.setOnTouchPressed(
          event -> {
            LOGGER.debug("ICOM is touched on: " + mIncident.getIncidentNetId());
            mIncidentContext.audioTransmission(AudioType.ICOM, true);
            icomButton.getStyleClass().add("touchPressed");
          });

      icomButton.setOnTouchReleased(
          event -> {
            LOGGER.debug("ICOM is released on: " + mIncident.getIncidentNetId());
            mIncidentContext.audioTransmission(AudioType.ICOM, false);
            while (icomButton.getStyleClass().contains("touchPressed")) {
              icomButton.getStyleClass().remove("touchPressed");
            }
          });

      // The toggle state is only sent to the context; the visible selection is settled by the
      // AudioSelectedEvent that onAudioSelected receives.
      icomSelect.setOnAction(
          event -> {
            LOGGER.debug(
                "Icom selected: " + icomSelect.isSelected() + " for " + mIncident.getIncidentNetId());
            mIncidentContext.audioSelect(AudioType.ICOM, icomSelect.isSelected());
          });

      txSelect.setOnAction(
          event -> {
            LOGGER.debug(
                "TX selected: " + txSelect.isSelected() + " for " + mIncident.getIncidentNetId());
            mIncidentContext.audioSelect(AudioType.TX, txSelect.isSelected());
          });

      // Mute toggles likewise only notify the context; the icon changes when the matching
      // AudioMuteEvent reaches refreshMuteIcon.
      txMuteButton.setOnAction(
          event -> mIncidentContext.muteAudio(AudioType.TX, txMuteButton.isSelected()));

      icomMuteButton.setOnAction(
          event -> mIncidentContext.muteAudio(AudioType.ICOM, icomMuteButton.isSelected()));

      // Sync the toggles and icons with the context's current state, since no event reports state
      // that was set before this listener registered.
      initializeMuteIcons();
      initializeSelectIcons();
    }
  }

  /**
   * Enables or disables all eight audio controls together; when passing true, call this after
   * setIncidentContext with a non-null context, because it reads mIncident.
   */
  public void setIsGhostIncident(boolean isGhostIncident) {
    icomButton.setDisable(isGhostIncident);
    icomSelect.setDisable(isGhostIncident);
    mIcomAudioBar.setDisable(isGhostIncident);
    icomMuteButton.setDisable(isGhostIncident);
    txButton.setDisable(isGhostIncident);
    txSelect.setDisable(isGhostIncident);
    mTxAudioBar.setDisable(isGhostIncident);
    txMuteButton.setDisable(isGhostIncident);

    // A ghost talkgroup incident hides the ICOM controls as well, matching the layout
    // setIncidentContext gives talkgroups.
    if (isGhostIncident && mIncident.isTalkgroup()) {
      icomButton.setVisible(false);
      icomSelect.setVisible(false);
      mIcomAudioBar.setVisible(false);
      icomMuteButton.setVisible(false);
    }
  }

  private void initializeMuteIcons() {
    if (mIncidentContext.isIcomMuted()) {
      icomMuteButton.setGraphic(new ImageView(new Image(IconLoader.getMuteIcon())));
      icomMuteButton.setSelected(true);
    } else {
      icomMuteButton.setGraphic(new ImageView(new Image(IconLoader.getUnmutedIcon())));
      icomMuteButton.setSelected(false);
    }

    if (mIncidentContext.isTxMuted()) {
      txMuteButton.setGraphic(new ImageView(new Image(IconLoader.getMuteIcon())));
      txMuteButton.setSelected(true);
    } else {
      txMuteButton.setGraphic(new ImageView(new Image(IconLoader.getUnmutedIcon())));
      txMuteButton.setSelected(false);
    }
  }

  private void initializeSelectIcons() {
    icomSelect.setSelected(mIncidentContext.isIcomSelected());
    txSelect.setSelected(mIncidentContext.isTxSelected());
  }

  private void refreshMuteIcon(AudioMuteEvent muteEvent) {
    AudioType audioType = muteEvent.getAudioType();
    ToggleButton toggleButton = null;

    if (AudioType.TX.equals(audioType)) {
      toggleButton = txMuteButton;
    } else if (AudioType.ICOM.equals(audioType)) {
      toggleButton = icomMuteButton;
    }

    // Audio types other than TX and ICOM leave both mute buttons unchanged.
    if (toggleButton != null) {
      if (muteEvent.isMuted()) {
        toggleButton.setGraphic(new ImageView(new Image(IconLoader.getMuteIcon())));
        toggleButton.setSelected(true);
      } else {
        toggleButton.setGraphic(new ImageView(new Image(IconLoader.getUnmutedIcon())));
        toggleButton.setSelected(false);
      }
    }
  }

  private void onAudioReceived(AudioReceivedEvent event) {
    switch (event.getAudioType()) {
      case ICOM:
        mIcomReceive = event.isTransmitting();
        break;

      case TX:
        mTxReceive = event.isTransmitting();
        break;

      default:
        break;
    }

    // When audio starts and a blink is running, only the blink is cancelled; otherwise, including
    // every stop event, both bars are redrawn from the four flags.
    if (event.isTransmitting() && mCurrentBlinkListener != null) {
      mBlinker.removeBlink(mCurrentBlinkListener);
      mCurrentBlinkListener = null;
    } else {
      UiRunner.run(
          () -> {
            refreshAudioImages();
          });
    }
  }

  private void onAudioTransmit(AudioTransmitEvent event) {
    switch (event.getType()) {
      case ICOM:
        mIcomTransmit = event.isTransmitting();
        break;

      case TX:
        mTxTransmit = event.isTransmitting();
        break;

      default:
        break;
    }

    if (event.isTransmitting() && mCurrentBlinkListener != null) {
      mBlinker.removeBlink(mCurrentBlinkListener);
      mCurrentBlinkListener = null;
    } else {
      UiRunner.run(
          () -> {
            refreshAudioImages();
          });
    }
  }

  private void refreshAudioImages() {
    imageRefresh(mTxAudioBar, mTxReceive, mTxTransmit);
    imageRefresh(mIcomAudioBar, mIcomReceive, mIcomTransmit);
  }

  /**
   * Maps the two flags to the bar: both give 60% orange, receive alone 60% green, transmit alone
   * 60% red, and neither sets the fill to 0 without changing the colour.
   */
  private void imageRefresh(AudioBar imageView, boolean recieve, boolean transmit) {
    if (imageView != null) {
      double fillPercent = 0.6;
      if (recieve && transmit) {
        imageView.setPercent(fillPercent);
        imageView.setColor(AudioBarColor.ORANGE);
      } else if (recieve) {
        imageView.setPercent(fillPercent);
        imageView.setColor(AudioBarColor.GREEN);
      } else if (transmit) {
        imageView.setPercent(fillPercent);
        imageView.setColor(AudioBarColor.RED);
      } else {
        imageView.setPercent(0);
      }
    }
  }

  /**
   * Selection is exclusive across the workspace: for this incident, selecting one type clears the
   * other; an event for any other incident clears both toggles here.
   */
  private void onAudioSelected(AudioSelectedEvent event) {
    if (StringUtils.equals(event.getIncidentNetId(), mIncident.getIncidentNetId())) {
      UiRunner.run(
          () -> {
            if (AudioType.TX.equals(event.getAudioType())) {
              txSelect.setSelected(event.isSelected());
              icomSelect.setSelected(false);
            } else if (AudioType.ICOM.equals(event.getAudioType())) {
              txSelect.setSelected(false);
              icomSelect.setSelected(event.isSelected());
            }
          });
    } else {
      UiRunner.run(
          () -> {
            icomSelect.setSelected(false);
            txSelect.setSelected(false);
          });
    }
  }

  /**
   * Every last-talker event cancels the running blink first, so at most one bar blinks after each
   * event.
   */
  private void onGlobalLastTalker(Talker lastTalker) {
    if (mCurrentBlinkListener != null) {
      mBlinker.removeBlink(mCurrentBlinkListener);
      mCurrentBlinkListener = null;
    }

    // A blink is shown only while this panel is not transmitting on either type and the last
    // talker belongs to this incident; otherwise, including a null talker, both bars are emptied.
    if (!mTxTransmit
        && !mIcomTransmit
        && lastTalker != null
        && lastTalker.getIncidentNetId().equals(mIncident.getIncidentNetId())) {

      AudioBar audioBar = null;
      if (lastTalker.getAudioType().equals(AudioType.ICOM)) {
        audioBar = mIcomAudioBar;
      } else if (lastTalker.getAudioType().equals(AudioType.TX)) {
        audioBar = mTxAudioBar;
      }

      if (audioBar != null) {
        AudioBar useAudioBar = audioBar;
        // Blinks the talker's bar between 60% green and empty; when the Blinker completes, the bar
        // falls back to the state held in the flags.
        mCurrentBlinkListener =
            new BlinkerListener() {
              @Override
              public void onBlinkOn() {
                useAudioBar.setColor(AudioBarColor.GREEN);
                useAudioBar.setPercent(.6);
              }

              @Override
              public void onBlinkOff() {
                useAudioBar.setPercent(0);
              }

              @Override
              public void onBlinkComplete() {
                refreshAudioImages();
              }
            };

        mBlinker.syncBlink(mCurrentBlinkListener, BlinkerTime.DEFAULT_BLINK_TIME);
      }
    } else {
      UiRunner.run(
          () -> {
            mTxAudioBar.setPercent(0);
            mIcomAudioBar.setPercent(0);
          });
    }
  }

  /**
   * On Windows with an output scale of 125% or 175%, reduces the number of separators drawn in the
   * audio bars.
   */
  private void bugFixForFx962() {
    // Non-Windows platforms and a pane not yet in a window are left at 12 separators.
    if (!OSValidator.isWindows()) {
      return;
    }

    Scene scene = audio.getScene();
    if (scene == null) {
      return;
    }

    Window window = scene.getWindow();
    if (window == null) {
      return;
    }

    double scale = window.getOutputScaleX();
    // Only the exact scales 1.25 and 1.75 switch both bars to 10 separators; any other value
    // leaves the count as it is.
    if (scale == 1.25 || scale == 1.75) {
      mIcomAudioBar.verticalSeparatorCountProperty().setValue(10);
      mTxAudioBar.verticalSeparatorCountProperty().setValue(10);
    }
  }

  /**
   * Needs a non-null incident context; unregisters from the workspace and stops any running blink
   * so the Blinker no longer holds this panel's bars.
   */
  @Override
  public void dispose() {
    mIncidentContext.getWorkspaceContext().removeEventListener(this);
    if (mCurrentBlinkListener != null) {
      mBlinker.removeBlink(mCurrentBlinkListener);
      mCurrentBlinkListener = null;
    }
  }

  @Override
  public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
    switch (event.getEventType()) {
      case AudioReceivedEvent:
        AudioReceivedEvent receivedEvent = (AudioReceivedEvent) event;
        // Receive, transmit, removal and mute events are handled only when their incident net id
        // equals this panel's; selection and last-talker events are handled for every incident.
        if (mIncident != null && receivedEvent.getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          onAudioReceived(receivedEvent);
        }
        break;
      case AudioTransmitEvent:
        AudioTransmitEvent transmitEvent = (AudioTransmitEvent) event;
        if (mIncident != null && transmitEvent.getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          onAudioTransmit(transmitEvent);
        }
        break;
      case AudioSelectedEvent:
        AudioSelectedEvent selectedEvent = (AudioSelectedEvent) event;
        onAudioSelected(selectedEvent);
        break;
      // Removal of this panel's incident does the same cleanup as dispose.
      case IncidentRemovedEvent:
        IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
        if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          mIncidentContext.getWorkspaceContext().removeEventListener(this);
          if (mCurrentBlinkListener != null) {
            mBlinker.removeBlink(mCurrentBlinkListener);
            mCurrentBlinkListener = null;
          }
        }
        break;
      case AudioGlobalLastTalker:
        AudioGlobalLastTalker globalLastTalker = (AudioGlobalLastTalker) event;
        onGlobalLastTalker(globalLastTalker.getLastTalker());
        break;
      case AudioMuteEvent:
        AudioMuteEvent muteEvent = (AudioMuteEvent) event;
        if (muteEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
          UiRunner.run(
              () -> {
                refreshMuteIcon(muteEvent);
              });
        }
        break;
      default:
        LOGGER.warn("Unhandled event type: " + event.getEventType());
        break;
    }
  }

  /**
   * The six types here match the cases handled in onEvent; any other type that arrived would only
   * be logged as a warning.
   */
  @Override
  public List<EventType> getNotifyTypes() {
    List<EventType> eventTypes = new ArrayList<>();
    eventTypes.add(EventType.AudioReceivedEvent);
    eventTypes.add(EventType.AudioTransmitEvent);
    eventTypes.add(EventType.AudioSelectedEvent);
    eventTypes.add(EventType.IncidentRemovedEvent);
    eventTypes.add(EventType.AudioGlobalLastTalker);
    eventTypes.add(EventType.AudioMuteEvent);
    return eventTypes;
  }
}
