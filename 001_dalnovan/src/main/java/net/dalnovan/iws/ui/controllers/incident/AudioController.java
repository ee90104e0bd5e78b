/*
 * Drives one incident's audio panel: TX and ICOM push-to-talk buttons, select toggles, mute
 * toggles and two activity images. setIncident relies on the FXML-injected controls, so it runs
 * after injection. It registers the controller on the workspace event bus, wires the controls to
 * IncidentContext calls and seeds the toggles from the context's current state. Bus events then
 * arrive through onEvent, which updates the receive and transmit flags, selection and mute
 * graphics, handing UI changes to UiRunner.run. A last-talker Blinker can temporarily take over
 * the images until it completes or is cancelled.
 */
package net.dalnovan.iws.ui.controllers.incident;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.Blinker;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws_desktop_context.backend.event.AudioGlobalLastTalker;
import net.dalnovan.iws_desktop_context.backend.event.AudioMuteEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioReceivedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioSelectedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioTransmitEvent;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.Talker;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AudioController implements EventListener {

    private Logger LOGGER = LogManager.getLogger(AudioController.class);

    private IncidentContext mIncidentContext;
    private Incident mIncident;

    /**
     * Receive and transmit activity per channel, written by the event handlers and read by
     * refreshAudioImages. Volatile makes a write from the event callback visible to the runnable
     * that later reads the flag.
     */
    private volatile boolean mTxReceive;
    private volatile boolean mTxTransmit;
    private volatile boolean mIcomReceive;
    private volatile boolean mIcomTransmit;

    /**
     * Holds the most recent last-talker Blinker. onGlobalLastTalker replaces it, and starting
     * activity or removing the incident cancels it.
     */
    private Blinker mGlobalLastTalkerBlinker;
    private Blinker.BlinkListener mCurrentBlinkListener;

    @FXML
    private Button txButton;
    @FXML
    private Button icomButton;
    @FXML
    private ImageView txImage;
    @FXML
    private ImageView icomImage;
    @FXML
    private ToggleButton txSelect;
    @FXML
    private ToggleButton icomSelect;

    @FXML
    private ToggleButton txMuteButton;
    @FXML
    private ToggleButton icomMuteButton;

    @FXML
    private void initialize() {
        txButton.textProperty().bind(I18N.createStringBinding("button_tx"));
        icomButton.textProperty().bind(I18N.createStringBinding("button_icom"));
        icomSelect.textProperty().bind(I18N.createStringBinding("button_select"));
        txSelect.textProperty().bind(I18N.createStringBinding("button_select"));
    }

    /**
     * A null context leaves the controller unregistered, with no handlers wired, and mIncident
     * stays null.
     */
    public void setIncident(IncidentContext incidentContext) {
        this.mIncidentContext = incidentContext;

        if (this.mIncidentContext != null) {
            // getNotifyTypes decides which event types the bus delivers to onEvent from here on.
            mIncidentContext.getWorkspaceContext().addEventLisntener(this);
            mIncident = mIncidentContext.getIncident();

            // For a talkgroup the ICOM controls are hidden. TX then spans both grid columns, with
            // 56-pixel left and right margins so it does not stretch edge to edge.
            if(mIncident.isTalkgroup()) {
                icomButton.setVisible(false);
                icomSelect.setVisible(false);
                icomImage.setVisible(false);
                icomMuteButton.setVisible(false);

                GridPane.setColumnSpan(txButton, 2);
                GridPane.setColumnSpan(txSelect, 2);

                Insets insets = new Insets(0, 56, 0, 56);
                GridPane.setMargin(txButton, insets);
                GridPane.setMargin(txSelect, insets);
            }

            // Transmission starts on MOUSE_PRESSED and stops on MOUSE_RELEASED, so the channel
            // stays open only while the button is held down.
            txButton.addEventHandler(MouseEvent.MOUSE_PRESSED, (MouseEvent event) -> {
                LOGGER.debug("TX is pressed on: "+mIncident.getIncidentNetId());
                mIncidentContext.audioTransmission(AudioType.TX, true);
            });
            txButton.addEventHandler(MouseEvent.MOUSE_RELEASED, (MouseEvent event) -> {
                LOGGER.debug("TX is released on: "+mIncident.getIncidentNetId());
                mIncidentContext.audioTransmission(AudioType.TX, false);
            });

            icomButton.addEventHandler(MouseEvent.MOUSE_PRESSED, (MouseEvent event) -> {
                LOGGER.debug("ICOM is pressed on: "+mIncident.getIncidentNetId());
                mIncidentContext.audioTransmission(AudioType.ICOM, true);
            });
            icomButton.addEventHandler(MouseEvent.MOUSE_RELEASED, (MouseEvent event) -> {
                LOGGER.debug("ICOM is released on: "+mIncident.getIncidentNetId());
                mIncidentContext.audioTransmission(AudioType.ICOM, false);
            });

            // The toggle's new state is only sent to the context. The visible state is settled
            // later by the AudioSelectedEvent, which also clears the other channel.
            icomSelect.setOnAction(action -> {
                LOGGER.debug("Icom selected: "+icomSelect.isSelected()+" for "+mIncident.getIncidentNetId());
                mIncidentContext.audioSelect(AudioType.ICOM, icomSelect.isSelected());
            });

            txSelect.setOnAction(action -> {
                LOGGER.debug("TX selected: "+txSelect.isSelected()+" for "+mIncident.getIncidentNetId());
                mIncidentContext.audioSelect(AudioType.TX, txSelect.isSelected());
            });

            // A selected toggle means muted. The graphic is not changed here; it changes when the
            // resulting AudioMuteEvent reaches refreshMuteIcon.
            txMuteButton.setOnAction(action -> {
                if (txMuteButton.isSelected()) {
                    mIncidentContext.muteAudio(AudioType.TX, true);
                } else {
                    mIncidentContext.muteAudio(AudioType.TX, false);
                }
            });

            icomMuteButton.setOnAction(action -> {
                if (icomMuteButton.isSelected()) {
                    mIncidentContext.muteAudio(AudioType.ICOM, true);
                } else {
                    mIncidentContext.muteAudio(AudioType.ICOM, false);
                }
            });

            // Seeds both kinds of toggle from the context, so the panel opens showing the current
            // mute and select state.
            initializeMuteIcons();
            initializeSelectIcons();
        }
    }

    /**
     * Disables all eight audio controls when true and enables them when false. This reads
     * mIncident, so it needs an earlier setIncident with a non-null context. Passing false does
     * not make hidden ICOM controls visible again.
     */
    public void setIsGhostIncident(boolean isGhostIncident) {
        this.icomButton.setDisable(isGhostIncident);
        this.icomSelect.setDisable(isGhostIncident);
        this.icomImage.setDisable(isGhostIncident);
        this.icomMuteButton.setDisable(isGhostIncident);
        this.txButton.setDisable(isGhostIncident);
        this.txSelect.setDisable(isGhostIncident);
        this.txImage.setDisable(isGhostIncident);
        this.txMuteButton.setDisable(isGhostIncident);

        if(isGhostIncident && mIncident.isTalkgroup()) {
            icomButton.setVisible(false);
            icomSelect.setVisible(false);
            icomImage.setVisible(false);
            icomMuteButton.setVisible(false);
        }
    }

    /**
     * Uses the same convention as the mute handlers: selected with the mute icon when muted,
     * unselected with the unmuted icon otherwise.
     */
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

    /**
     * Maps the event's audio type to its toggle; any other type leaves toggleButton null and
     * nothing changes. Both the graphic and the selection are set, so the toggle matches the
     * reported state whichever side changed it.
     */
    private void refreshMuteIcon(AudioMuteEvent muteEvent) {
        AudioType audioType = muteEvent.getAudioType();
        ToggleButton toggleButton = null;
        if (AudioType.TX.equals(audioType)) {
            toggleButton = txMuteButton;
        } else if (AudioType.ICOM.equals(audioType) ) {
            toggleButton = icomMuteButton;
        }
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


    /**
     * Records the receive flag for the event's channel. If activity starts while a last-talker
     * Blinker exists, only the blink is cancelled. Otherwise the images are repainted, for example
     * TX receive true with no blinker gives mTxReceive true and the green icon on txImage.
     */
    private void onAudioReceived(AudioReceivedEvent event) {
        switch (event.getAudioType()) {
            case ICOM:
                mIcomReceive = event.isTransmitting();
                break;
            case TX:
                mTxReceive = event.isTransmitting();
                break;
        }

        if (event.isTransmitting() && mGlobalLastTalkerBlinker != null) {
            mGlobalLastTalkerBlinker.cancel();
        } else {
            UiRunner.run(() -> refreshAudioImages());
        }
    }

    /**
     * Mirrors onAudioReceived for this station's own transmission, updating the transmit flags
     * instead.
     */
    private void onAudioTransmit(AudioTransmitEvent event) {
        switch (event.getType()) {
            case ICOM:
                mIcomTransmit = event.isTransmitting();
                break;
            case TX:
                mTxTransmit = event.isTransmitting();
                break;
        }

        if (event.isTransmitting() && mGlobalLastTalkerBlinker != null) {
            mGlobalLastTalkerBlinker.cancel();
        } else {
            UiRunner.run(() -> refreshAudioImages());
        }
    }

    private void refreshAudioImages() {
        imageRefresh(txImage, mTxReceive, mTxTransmit);
        imageRefresh(icomImage, mIcomReceive, mIcomTransmit);
    }

    /**
     * Picks one of four icons. Receive and transmit together give orange, receive only gives
     * green, transmit only gives red, and neither gives gray. A null view is skipped.
     */
    private void imageRefresh(ImageView image, boolean recieve, boolean transmit) {
        if (image != null) {
            if (recieve && transmit) {
                image.setImage(new Image(IconLoader.getLargeAudioOrange()));
            } else if (recieve) {
                image.setImage(new Image(IconLoader.getLargeAudioGreen()));
            } else if(transmit) {
                image.setImage(new Image(IconLoader.getLargeAudioRed()));
            } else {
                image.setImage(new Image(IconLoader.getLargeAudioGray()));
            }
        }
    }


    /**
     * Selection is exclusive. An event for this incident selects the named channel and clears the
     * other. An event for any other incident clears both toggles here, so selecting ICOM elsewhere
     * sets txSelect and icomSelect both false.
     */
    private void onAudioSelected(AudioSelectedEvent event) {
        if (StringUtils.equals(event.getIncidentNetId(), mIncident.getIncidentNetId())) {
            UiRunner.run(() -> {
                if (AudioType.TX.equals(event.getAudioType())) {
                    txSelect.setSelected(event.isSelected());
                    icomSelect.setSelected(false);
                } else if (AudioType.ICOM.equals(event.getAudioType())) {
                    txSelect.setSelected(false);
                    icomSelect.setSelected(event.isSelected());
                }
            });
        } else {
            UiRunner.run(() -> {
                icomSelect.setSelected(false);
                txSelect.setSelected(false);
            });
        }
    }


    // Blinks the last talker's audio image while this incident is not transmitting.
    private void onGlobalLastTalker(Talker lastTalker) {
        // Stopping the previous blink first keeps at most one last-talker blink per controller.
        if (mGlobalLastTalkerBlinker != null) {
            mGlobalLastTalkerBlinker.cancel();
            mGlobalLastTalkerBlinker = null;
        }

        // Blinks only when this incident transmits on neither channel and the talker belongs to
        // it. Any other case, including a null talker, paints both images gray.
        if (!mTxTransmit && !mIcomTransmit && lastTalker != null && lastTalker.getIncidentNetId().equals(mIncident.getIncidentNetId())) {
            ImageView tempImage = null;
            if (lastTalker.getAudioType().equals(AudioType.ICOM)) {
                tempImage = icomImage;
            } else if (lastTalker.getAudioType().equals(AudioType.TX)) {
                tempImage = txImage;
            }

            // An audio type other than TX or ICOM leaves tempImage null, so neither a blink nor a
            // gray reset happens.
            if (tempImage != null) {
                final ImageView useImage = tempImage;
                // Alternates the chosen image between the green and gray gifs. On completion,
                // refreshAudioImages restores the icons from the four flags.
                mCurrentBlinkListener = new Blinker.BlinkListener() {
                    @Override
                    public void onBlinkOn() {
                        useImage.setImage(new Image("/images/incident/audio_lggreen.gif"));
                    }

                    @Override
                    public void onBlinkOff() {
                        useImage.setImage(new Image("/images/incident/audio_lggray.gif"));
                    }

                    @Override
                    public void onBlinkComplete() {
                        refreshAudioImages();
                    }
                };

                // Kept in the field so activity events and incident removal can cancel it.
                mGlobalLastTalkerBlinker = new Blinker(mCurrentBlinkListener, Blinker.DEFAULT_BLINK_TIME);
                mGlobalLastTalkerBlinker.start();
            }
        } else {
            UiRunner.run(() -> {
                txImage.setImage(new Image("/images/incident/audio_lggray.gif"));
                icomImage.setImage(new Image("/images/incident/audio_lggray.gif"));
            });
        }
    }

    /**
     * Receive, transmit and mute events are filtered here by the incident's net id. Selection and
     * last-talker events pass through unfiltered because their handlers must also react to other
     * incidents.
     */
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            case AudioReceivedEvent:
                AudioReceivedEvent receivedEvent = (AudioReceivedEvent) event;
                if (mIncident != null) {
                    if (receivedEvent.getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                        onAudioReceived(receivedEvent);
                    }
                }
                break;
            case AudioTransmitEvent:
                AudioTransmitEvent transmitEvent = (AudioTransmitEvent) event;
                if (mIncident != null) {
                    if (transmitEvent.getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                        onAudioTransmit(transmitEvent);
                    }
                }
                break;
            case AudioSelectedEvent:
                AudioSelectedEvent selectedEvent = (AudioSelectedEvent) event;
                onAudioSelected(selectedEvent);
                break;
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                // Removal of this incident unregisters the controller and stops any last-talker
                // blink, so no further events or image updates reach it.
                if (removedEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);

                    if (mGlobalLastTalkerBlinker != null) {
                        mGlobalLastTalkerBlinker.cancel();
                    }
                }
                break;
            case AudioGlobalLastTalker:
                AudioGlobalLastTalker globalLastTalker = (AudioGlobalLastTalker) event;
                onGlobalLastTalker(globalLastTalker.getLastTalker());
                break;
            case AudioMuteEvent:
                final AudioMuteEvent muteEvent = (AudioMuteEvent) event;
                // The mute graphic is refreshed only for this incident's events, on the UI runner.
                if (muteEvent.getIncident().getIncidentNetId().equals(mIncident.getIncidentNetId())) {
                    UiRunner.run(() -> {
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
     * Lists the event types delivered to onEvent, each with its own switch case. A type added here
     * without a case falls through to the warning.
     */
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
