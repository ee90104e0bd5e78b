/*
 * Drives the audio section of one collaboration's incident view. It binds a radio (TX) media and
 * an optional intercom (ICOM) media to push-to-talk buttons, select toggles and two audio level
 * bars. create loads the FXML, whose initialize hook registers the controller for bus events and
 * wires the volume sliders; setup then fetches the collaboration's media, and subSetup attaches
 * the input handlers. Bus events about calls, mutes, devices and audio activity may arrive on any
 * thread, so they are posted to the JavaFX thread, where they update button enablement, selection
 * and bar colours. A shared Blinker flashes the last talker's bar until new audio activity cancels
 * it, and dispose unregisters the controller and stops that blink.
 */
package net.dalnovan.iws.ui.element.incident.audio;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import lombok.SneakyThrows;

import net.dalnovan.client.os.OSValidator;
import net.dalnovan.client.pjsipwrapper.event.CallMutedEvent;
import net.dalnovan.client.pjsipwrapper.event.CallStatusEvent;
import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;
import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.CollaborationTemplate;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.collaboration.GetMyCollaborationsEvent;
import net.dalnovan.eii.client.http.TokenId;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.events.AudioDevicesChangedEvent;
import net.dalnovan.iws.events.AudioMuteChangedEvent;
import net.dalnovan.iws.events.AudioReceivedEvent;
import net.dalnovan.iws.events.AudioSelectedEvent;
import net.dalnovan.iws.events.CallTalkerStoppedEvent;
import net.dalnovan.iws.events.CallVolumeEvent;
import net.dalnovan.iws.events.PttDeviceEvent;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.ImageLoader;
import net.dalnovan.iws.ui.blink.BlinkListener;
import net.dalnovan.iws.ui.blink.Blinker;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.usb_controller.hid.DeviceWrapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class AudioController implements DisposableController {

    private static final Logger LOGGER = LogManager.getLogger(AudioController.class);
    /**
     * Fill level given to a bar on every indicator refresh; only the colour tells receive,
     * transmit, both or idle apart.
     */
    private static final double AUDIO_BAR_FILL_PERCENT = 0.60d;

    /**
     * Source IDs currently heard on the TX media. The set size is the remote-talker count used for
     * the bar colour, and a repeated receive for the same source does not raise it.
     */
    private final Set<String> mTxReceived = new HashSet<String>();
    /**
     * Same bookkeeping as mTxReceived, for sources heard on the ICOM media.
     */
    private final Set<String> mIcomReceived = new HashSet<String>();

    @SneakyThrows
    public static Pair2<Parent, AudioController> create(Collaboration collab) {
        FXMLLoader loader = new FXMLLoader(AudioController.class.getResource("/layout/incident/audio/incident_audio.fxml"));
        Parent parent = loader.load();
        AudioController controller = loader.getController();
        controller.setup(collab);
        return new Pair2<Parent, AudioController>(parent, controller);
    }

    @FXML
    private Pane audio;

    @FXML
    private Button txButton;

    @FXML
    private Button icomButton;

    @FXML
    private AudioBar mTxAudioBar;

    @FXML
    private AudioBar mIcomAudioBar;

    @FXML
    private ToggleButton txSelect;

    @FXML
    private ToggleButton icomSelect;

    @FXML
    private TxButtonController txButtonController;

    @FXML
    private IcomButtonController icomButtonController;

    private ApplicationContext mContext;
    private Blinker mBlinker;
    /**
     * The only blink listener this controller owns at a time; startBlinker and cancelBlinker keep
     * it in step with the Blinker.
     */
    private BlinkListener mCurrentBlinkListener;
    /**
     * Whether this operator is transmitting on each media. These flags are passed to
     * AudioBarUpdater along with the received sets, so a blinking bar reads the same state.
     */
    private AtomicBoolean mTxTransmitting = new AtomicBoolean();
    private AtomicBoolean mIcomTransmitting = new AtomicBoolean();

    /**
     * Volatile because bus handlers write these fields while JavaFX callbacks read them.
     */
    private volatile Collaboration mCollaboration;
    private volatile Media mTxMedia;
    private volatile Media mIcomMedia;
    /**
     * Set once subSetup sees a non-empty media list. Until then, status and mute events are
     * ignored, and onGetMedia or onGetCollaborations may retry setup.
     */
    private volatile boolean mIsSetup;
    /**
     * Most recent transmit or receive event; writing one clears the other, so at most one is
     * non-null.
     */
    private volatile AudioMuteChangedEvent mLastTransmitEvent;
    private volatile AudioReceivedEvent mLastReceivedEvent;

    public AudioController() {
    }

    /**
     * Called by FXMLLoader after field injection and before create calls setup, so the media
     * fields are still null here.
     */
    @FXML
    private void initialize() {
        mContext = ApplicationContext.getInstance();
        mContext.register(this);
        mBlinker = mContext.getBlinker();
        // Both bars start with 12 separators; bugFixForFx962 may lower this to 10.
        mIcomAudioBar.verticalSeparatorCountProperty().setValue(12);
        mTxAudioBar.verticalSeparatorCountProperty().setValue(12);
        mTxAudioBar.sliderStyle().set(SliderSide.SLIDER_LEFT);
        mIcomAudioBar.sliderStyle().set(SliderSide.SLIDER_RIGHT);

        // Moving a bar's slider sends the new value to the call controller for that media's URI,
        // so the matching media must be set by the time the user drags it.
        mTxAudioBar.callVolume().addListener((observableValue, aNumber, t1) -> {
            CallController controller = (CallController) mContext.getAppServices();
            controller.setVolume(mTxMedia.getUri(), t1.floatValue());
        });
        mIcomAudioBar.callVolume().addListener((observableValue, aNumber, t1) -> {
            CallController controller = (CallController) mContext.getAppServices();
            controller.setVolume(mIcomMedia.getUri(), t1.floatValue());
        });


        // Runs the scale check now, and again whenever the new window's horizontal output scale
        // changes.
        final ChangeListener<Window> outputScaleXListener = (value, oldWindow, newWindow) -> {
            if (newWindow != null) {
                newWindow.outputScaleXProperty().addListener(
                        (observable, oldValue, newValue) -> bugFixForFx962()
                );
            }
            bugFixForFx962();
        };
        // Moves the window listener from the old scene to the new one, so only the current scene's
        // window triggers the check.
        audio.sceneProperty().addListener(new ChangeListener<Scene>(){
            @Override
            public void changed(final ObservableValue<? extends Scene> ov, final Scene oldSc, final Scene newSc) {
                if (oldSc != null) {
                    // The scene is going away.
                    oldSc.windowProperty().removeListener(outputScaleXListener);
                }
                if (newSc != null) {
                    // There is a new scene.
                    newSc.windowProperty().addListener(outputScaleXListener);
                    bugFixForFx962();
                }
            }
        });
    }

    /**
     * Acts only on Windows with a scene and window attached. At output scale 1.25 or 1.75, both
     * bars drop from 12 to 10 separators; any other scale, such as 1.5, leaves the current count
     * unchanged.
     */
    private void bugFixForFx962() {
        if( ! OSValidator.isWindows() ) {
            return;
        }
        final Scene scene = audio.getScene();
        if( scene == null ) {
            return;
        }
        final Window window = scene.getWindow();
        if( window == null ) {
            return;
        }
        final double scaleX = window.getOutputScaleX() ;
        if( scaleX == 1.25d || scaleX == 1.75d ) {
            mIcomAudioBar.verticalSeparatorCountProperty().setValue(10);
            mTxAudioBar.verticalSeparatorCountProperty().setValue(10);
        }
    }


    /**
     * Stores the collaboration, reads its media list from the collaborations manager and hands it
     * to subSetup. It is also called later from onGetCollaborations when setup has not yet
     * completed.
     */
    public void setup(final Collaboration collaboration) {
        mCollaboration = collaboration;
        CollaborationsManager manager = mContext.getClientSession().getCollaborationsManager();
        List<Media> media = manager.getMedia(mCollaboration.getUuid()).get();
        subSetup(media);
    }

    /**
     * An empty list leaves mIsSetup false, so a later GetCollaborationMediaEvent can finish setup.
     */
    private void subSetup(final List<Media> media) {
        if (media.isEmpty()) {
            return;
        }
        mIsSetup = true;
        // Takes the RADIO entry as TX and the ICOM entry as intercom. If several entries share a
        // subtype, the last one wins; other subtypes are ignored.
        for (Media m : media) {
            Media item = m;
            if (item.getSubtype() == Media.Subtype.RADIO) {
                mTxMedia = item;
            } else if (item.getSubtype() == Media.Subtype.ICOM) {
                mIcomMedia = item;
            }
        }

        // The intercom controls are hidden when there is no ICOM media or the user lacks the ICOM
        // access role.
        if (mIcomMedia == null || !mContext.getClientSession().hasUserRole(TokenId.UserRole.ROLE_INCIDENT_ACCESS_ICOM)) {
            displayTXOnly();
        }

        CallController controller = (CallController) mContext.getAppServices();
        // Mouse presses unmute (transmit) and releases mute. Synthesized mouse events coming from
        // touch are skipped because the touch handlers below already make the same calls, which
        // would otherwise run twice.
        txButton.addEventHandler(MouseEvent.MOUSE_PRESSED, (event -> {
            if( event.isSynthesized() ) {
                return ;
            }
            mediaPressed(controller, false, mTxMedia);
        }));
        txButton.addEventHandler(MouseEvent.MOUSE_RELEASED, (event -> {
            if( event.isSynthesized() ) {

                return ;
            }
            mediaPressed(controller, true, mTxMedia);
        }));
        txButton.setOnTouchPressed((event) -> {
            mediaPressed(controller, false, mTxMedia);
            txButton.getStyleClass().add("touchPressed");
        });
        txButton.setOnTouchReleased((event) -> {
            LOGGER.debug("TX is released on: " + mCollaboration.getLabel());
            mediaPressed(controller, true, mTxMedia);
            // The loop removes every copy of the style class, since repeated touch presses can
            // each add one.
            while( txButton.getStyleClass().contains("touchPressed")) {
                txButton.getStyleClass().remove("touchPressed");
            }
        });
        icomButton.addEventHandler(MouseEvent.MOUSE_PRESSED, (event -> {
            if( event.isSynthesized() ) {

                return ;
            }

            mediaPressed(controller, false, mIcomMedia);

        }));
        icomButton.addEventHandler(MouseEvent.MOUSE_RELEASED, (event -> {
            if( event.isSynthesized() ) {

                return ;
            }

            mediaPressed(controller, true, mIcomMedia);

        }));
        icomButton.setOnTouchPressed((event) -> {
            mediaPressed(controller, false, mIcomMedia);
            icomButton.getStyleClass().add("touchPressed");
        });
        icomButton.setOnTouchReleased((event) -> {
            mediaPressed(controller, true, mIcomMedia);
            while( icomButton.getStyleClass().contains("touchPressed")) {
                icomButton.getStyleClass().remove("touchPressed");
            }
        });
        // Toggling a select button makes its media active or inactive in the call controller,
        // according to the toggle's new selection state.
        icomSelect.setOnAction((event -> {
            if( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("Icom selected: " + icomSelect.isSelected() + " for " + mCollaboration.getLabel());
            }
            CallController controller1 = (CallController) mContext.getAppServices();
            controller1.setMediaActive(mIcomMedia, icomSelect.isSelected());
        }));
        txSelect.setOnAction((event -> {
            if( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("TX selected: " + txSelect.isSelected() + " for " + mCollaboration.getLabel());
            }
            CallController controller1 = (CallController) mContext.getAppServices();
            controller1.setMediaActive(mTxMedia, txSelect.isSelected());
        }));
        // Initial sync of selection, PTT enablement and select enablement with the call
        // controller's current state.
        initializeSelectIcons();
        updateMuteButtonState();
        updateMediaButtonState();
        updateSelectButtonState();
    }

    /**
     * b is the mute flag: false on press and true on release. Nothing happens without media or an
     * audio input device.
     */
    private void mediaPressed(CallController controller, boolean b, Media media) {
        if( media == null || controller.getAudioInput() == null) {
            return ;
        }
        if( LOGGER.isDebugEnabled() ) {
            LOGGER.debug(media.getSubtype() + " pressed [" + ( !b ) + "] on: " + mCollaboration.getLabel());
        }
        controller.setMuted(media.getUri(), b);
    }

    /**
     * Here the PTT buttons are only ever disabled, never re-enabled; enabling them is left to
     * updateMediaButtonState, which depends on call status.
     */
    public void setDisabled(final boolean flag) {
        // Disable the buttons if flag is true
        if (flag) {
            icomButton.setDisable(flag);
            txButton.setDisable(flag);
        }
        // The selects and bars follow the flag in both directions.
        icomSelect.setDisable(flag);
        mIcomAudioBar.setDisable(flag);
        txSelect.setDisable(flag);
        mTxAudioBar.setDisable(flag);

        // Hide the ICOM button if the flag is true and ICOM is not available
        if (flag) {
            // Only when disabling does a TALKGROUP collaboration, or a user without ICOM access,
            // get the TX-only layout.
            if (mCollaboration.getTemplateKey() == CollaborationTemplate.TALKGROUP || mContext.getClientSession().hasUserRole(TokenId.UserRole.ROLE_INCIDENT_ACCESS_ICOM) == false) {
                LOGGER.debug("Hiding ICOM button because key={} or icom_access={}", mCollaboration.getTemplateKey(), mContext.getClientSession().hasUserRole(TokenId.UserRole.ROLE_INCIDENT_ACCESS_ICOM));
                displayTXOnly();
            }
        }

        // On enable, the selects are re-evaluated so they stay disabled without USB devices; for
        // example, flag false with an empty device list leaves both selects disabled.
        if( !flag ) {
            updateSelectButtonState();
        }
    }

    /**
     * Hides the intercom button and select, but the intercom bar stays visible when ICOM media
     * exists and only access is missing. The TX controls then span both grid columns with 56-pixel
     * side margins.
     */
    private void displayTXOnly() {
        icomButton.setVisible(false);
        icomSelect.setVisible(false);

        if (mIcomMedia == null) {
            mIcomAudioBar.setVisible(false);
        }
        GridPane.setColumnSpan(txButton, 2);
        GridPane.setColumnSpan(txSelect, 2);
        Insets margin = new Insets(0, 56, 0, 56);
        GridPane.setMargin(txButton, margin);
        GridPane.setMargin(txSelect, margin);
    }

    /**
     * Copies a volume reported for this view's TX or ICOM URI into the matching bar; other URIs
     * are ignored.
     */
    @Subscribe
    public void onCallVolumeChange(CallVolumeEvent e) {
        if (mIcomMedia != null) {
            if (e.getUri().equals(mIcomMedia.getUri())) {
                FxUtils.runNowOrLater(() -> mIcomAudioBar.callVolume().setValue(e.getVolume()));
            }
        }
        if (mTxMedia != null) {
            if (e.getUri().equals(mTxMedia.getUri())) {
                FxUtils.runNowOrLater(() -> mTxAudioBar.callVolume().setValue(e.getVolume()));
            }
        }
    }

    /**
     * Replaces the stored collaboration with the fresh instance that has the same UUID. If setup
     * has not completed, it retries setup on the JavaFX thread.
     */
    @Subscribe
    public void onGetCollaborations(GetMyCollaborationsEvent e) {
        if (e.hasError() || mCollaboration == null) {
            return;
        }
        Collaboration.doOnFound(e.getCollaborations(), mCollaboration.getUuid(), collaboration -> {
            mCollaboration = collaboration;
            if (mIsSetup == false) {
                FxUtils.runLater(() -> setup(collaboration));
            }
        });
    }

    /**
     * Only status changes for this view's TX or ICOM URI refresh the PTT buttons; if both URIs
     * match, the refresh is posted twice.
     */
    @Subscribe
    public void onCallStatus(CallStatusEvent statusEvent) {
        if (!mIsSetup) {
            return;
        }

        if (mTxMedia != null && statusEvent.getRemoteUri().equals(mTxMedia.getUri())) {
            FxUtils.runLater(this::updateMediaButtonState);
        }
        if (mIcomMedia != null && statusEvent.getRemoteUri().equals(mIcomMedia.getUri())) {
            FxUtils.runLater(this::updateMediaButtonState);
        }
    }

    /**
     * A device change can add or remove the audio input, which decides PTT enablement and the
     * no-mic image.
     */
    @Subscribe
    public void onAudioDevicesChanged(AudioDevicesChangedEvent e) {
        FxUtils.runLater(this::updateMediaButtonState);
    }

    /**
     * Mute events for this view's URIs schedule the no-argument updateMuteButtonState.
     */
    @Subscribe
    public void onCallMuteState(CallMutedEvent muteEvent) {
        if (!mIsSetup) {
            return;
        }

        if (mTxMedia != null && muteEvent.getRemoteUri().equals(mTxMedia.getUri())) {
            FxUtils.runLater(this::updateMuteButtonState);
        }
        if (mIcomMedia != null && muteEvent.getRemoteUri().equals(mIcomMedia.getUri())) {
            FxUtils.runLater(this::updateMuteButtonState);
        }
    }

    /**
     * Completes a setup that found no media earlier, but only for this collaboration, only without
     * error and only once.
     */
    @Subscribe
    public void onGetMedia(GetCollaborationMediaEvent e) {
        if (e.hasError()) {
            return;
        }
        if (mCollaboration == null || !e.getCollaborationUuid().equals(mCollaboration.getUuid())) {
            return;
        }
        if (mIsSetup) {
            return;
        }
        FxUtils.runLater(() -> subSetup(e.getMedia()));
    }

    /**
     * A selection in this collaboration sets the matching toggle and clears the other one. A
     * selection in another collaboration clears both toggles here, and media matching neither
     * toggle changes nothing.
     */
    @Subscribe
    public void onAudioSelected(AudioSelectedEvent e) {
        if (StringUtils.equals(e.getMedia().getCollaborationUuid(), mCollaboration.getUuid())) {
            FxUtils.runLater(() -> {
                if (mTxMedia != null && e.getMedia().getUuid().equals(mTxMedia.getUuid())) {
                    txSelect.setSelected(e.isSelected());
                    icomSelect.setSelected(false);
                } else if (mIcomMedia != null && e.getMedia().getUuid().equals(mIcomMedia.getUuid())) {
                    txSelect.setSelected(false);
                    icomSelect.setSelected(e.isSelected());
                }
            });
        } else {
            FxUtils.runLater(() -> {
                icomSelect.setSelected(false);
                txSelect.setSelected(false);
            });
        }
    }

    @Subscribe
    public void onPttDeviceEvent(PttDeviceEvent event) {
        FxUtils.runLater(this::updateSelectButtonState);
    }

    /**
     * A transmit start or stop on either media stops any blink and redraws that media's bar with
     * its current remote count.
     */
    @Subscribe
    public void onAudioTransmitted(AudioMuteChangedEvent audioEvent) {
        mLastReceivedEvent = null;
        mLastTransmitEvent = audioEvent;
        cancelBlinker();
        FxUtils.runLater(() -> {
            if (mTxMedia != null && audioEvent.getMediaUuid().equals(mTxMedia.getUuid())) {
                mTxTransmitting.set(audioEvent.isTransmitting());
                refreshAudioIndicator(mTxAudioBar, mTxReceived.size(), mTxTransmitting.get());

            } else if (mIcomMedia != null && audioEvent.getMediaUuid().equals(mIcomMedia.getUuid())) {
                mIcomTransmitting.set(audioEvent.isTransmitting());
                refreshAudioIndicator(mIcomAudioBar, mIcomReceived.size(), mIcomTransmitting.get());
            }
        });
    }

    /**
     * Tracks which remote sources are talking on each media. A stop removes the source, so the bar
     * goes idle when the last source stops while the operator is not transmitting.
     */
    @Subscribe
    public void onAudioReceived(AudioReceivedEvent audioEvent) {
        mLastReceivedEvent = audioEvent;
        mLastTransmitEvent = null;
        cancelBlinker();
        FxUtils.runLater(() -> {
            if (mTxMedia != null && audioEvent.getMediaUuid().equals(mTxMedia.getUuid())) {
                if (audioEvent.isReceiving()) {
                    mTxReceived.add(audioEvent.getSourceId());
                } else {
                    mTxReceived.remove(audioEvent.getSourceId());
                }
                refreshAudioIndicator(mTxAudioBar, mTxReceived.size(), mTxTransmitting.get());
            } else if (mIcomMedia != null && audioEvent.getMediaUuid().equals(mIcomMedia.getUuid())) {
                if (audioEvent.isReceiving()) {
                    mIcomReceived.add(audioEvent.getSourceId());
                } else {
                    mIcomReceived.remove(audioEvent.getSourceId());
                }
                refreshAudioIndicator(mIcomAudioBar, mIcomReceived.size(), mIcomTransmitting.get());
            }
        });
    }

    /**
     * When a talker stops and the operator is transmitting on neither media, the matching bar
     * starts blinking with an AudioBarUpdater; any earlier blink is cancelled first.
     */
    @Subscribe
    public void onGlobalLastTalker(CallTalkerStoppedEvent callEvent) {
        cancelBlinker();
        FxUtils.runLater(() -> {
            if (mTxTransmitting.get() || mIcomTransmitting.get()) {
                return;
            }
            if (mTxMedia != null && callEvent.getMediaUuid().equals(mTxMedia.getUuid())) {
                startBlinker(mTxAudioBar, mTxReceived, mTxTransmitting);
            } else if (mIcomMedia != null && callEvent.getMediaUuid().equals(mIcomMedia.getUuid())) {
                startBlinker(mIcomAudioBar, mIcomReceived, mIcomTransmitting);
            }
        });
    }

    /**
     * Colour table: remote and transmitting is ORANGE, remote only is GREEN, transmitting only is
     * RED, and neither is TRANSPARENT. For example, 2 remote sources while not transmitting gives
     * GREEN at 0.60 fill. The blink is cancelled first so the steady colour replaces it.
     */
    final void refreshAudioIndicator(AudioBar audioBar, int remoteCount, boolean transmitting) {
        cancelBlinker();
        if (audioBar == null) {
            return;
        }

        if (remoteCount > 0 && transmitting) {
            audioBar.indicatorVolumeProperty().set(AUDIO_BAR_FILL_PERCENT);
            audioBar.audioBarColor().set(IndicatorColor.ORANGE);
        } else if (remoteCount > 0) {
            audioBar.indicatorVolumeProperty().set(AUDIO_BAR_FILL_PERCENT);
            audioBar.audioBarColor().set(IndicatorColor.GREEN);
        } else if (transmitting) {
            audioBar.indicatorVolumeProperty().set(AUDIO_BAR_FILL_PERCENT);
            audioBar.audioBarColor().set(IndicatorColor.RED);
        } else {
            audioBar.indicatorVolumeProperty().set(AUDIO_BAR_FILL_PERCENT);
            audioBar.audioBarColor().set(IndicatorColor.TRANSPARENT);
        }
    }

    private void updateMuteButtonState() {
        // Intentionally empty.
    }

    /**
     * Asks the controller whether the media is on hold. On the JavaFX thread, it then shows the
     * muted or unmuted icon and sets the toggle to match; without media it does nothing.
     */
    private void updateMuteButtonState(Media mMedia, ToggleButton mButton) {
        if (mMedia == null) {
            return;
        }
        CallController controller = (CallController) mContext.getAppServices();
        controller.isOnHold(mMedia.getUri()).observeOn(JavaFxScheduler.platform()).doOnSuccess(isOnHold -> {
            if (isOnHold) {
                mButton.setGraphic(new ImageView(new Image(ImageLoader.audioMutedIconPath())));
                mButton.setSelected(true);
            } else {
                mButton.setGraphic(new ImageView(new Image(ImageLoader.audioUnmutedIconPath())));
                mButton.setSelected(false);
            }
        }).subscribe();
    }

    /**
     * Each PTT button is enabled only when an audio input exists and its call reports CONNECTED;
     * for example, a connected call with no input disables the button and shows the no-mic image.
     * Status lookups are asynchronous, and their results are applied on the JavaFX thread.
     */
    private void updateMediaButtonState() {
        CallController controller = (CallController) mContext.getAppServices();
        boolean btnDisable = controller.getAudioInput() == null;

        if (mTxMedia != null) {
            controller.
                    getCallStatus(mTxMedia.getUri())
                    .observeOn(JavaFxScheduler.platform())
                    .doOnSuccess(callStatus -> {
                        txButton.setDisable(btnDisable || CallStatus.CONNECTED != callStatus);
                        txButtonController.setNoMicImage(btnDisable);
                    })
                    .subscribe();
        }
        if (mIcomMedia != null) {
            controller.
                    getCallStatus(mIcomMedia.getUri())
                    .observeOn(JavaFxScheduler.platform())
                    .doOnSuccess(callStatus -> {
                        icomButton.setDisable(btnDisable || CallStatus.CONNECTED != callStatus);
                        icomButtonController.setNoMicImage(btnDisable);
                    })
                    .subscribe();
        }
    }

    private void updateSelectButtonState() {
        List<DeviceWrapper> usbDevices = ((CallController)
                mContext.getAppServices()).getUsbDevices();
        updateSelectButtonState(usbDevices, icomSelect);
        updateSelectButtonState(usbDevices, txSelect);
    }

    /**
     * A select button is disabled whenever the USB device list is empty.
     */
    private void updateSelectButtonState(List<DeviceWrapper> usbDevices, ToggleButton selectButton) {
        if (selectButton != null) {
            selectButton.setDisable(usbDevices.size() <= 0);
        }
    }

    /**
     * Turns on the select toggle whose media UUID matches the controller's active media; with no
     * active media, both toggles are off.
     */
    private void initializeSelectIcons() {
        CallController controller = ((CallController) mContext.getAppServices());
        Optional<Media> audioOpt = controller.getActiveMedia();
        if (audioOpt.isPresent()) {
            Media selectedMedia = audioOpt.get();
            icomSelect.setSelected(mIcomMedia != null && mIcomMedia.getUuid().equals(selectedMedia.getUuid()));
            txSelect.setSelected(mTxMedia != null && mTxMedia.getUuid().equals(selectedMedia.getUuid()));
        } else {
            icomSelect.setSelected(false);
            txSelect.setSelected(false);
        }
    }

    /**
     * Stops and forgets the current blink; does nothing when no blink is running.
     */
    private void cancelBlinker() {
        if (mCurrentBlinkListener != null) {
            mBlinker.stopBlink(mCurrentBlinkListener);
            mCurrentBlinkListener = null;
        }
    }

    /**
     * Replaces any running blink so that one listener at a time drives a bar, and passes 650 to
     * startDefaultBlink.
     */
    private void startBlinker(AudioBar audioBar, Set<String> received, AtomicBoolean transmitting) {
        if (mCurrentBlinkListener != null) {
            mBlinker.stopBlink(mCurrentBlinkListener);
            mCurrentBlinkListener = null;
        }
        mCurrentBlinkListener = new AudioBarUpdater(this, audioBar, received, transmitting);
        mBlinker.startDefaultBlink(mCurrentBlinkListener, 650);
    }

    /**
     * Unregisters first so no further events reach this controller, then stops its blink.
     */
    @Override
    public void dispose() {
        mContext.unregister(this);
        cancelBlinker();
    }
}
