/*
 * Backs one row of an incident's member list in JavaFX. The row shows the member's label, its
 * type, security and audio indicators, and its remove, phone, radio-monitor and video buttons.
 * setIncidentMember registers the controller as a workspace event listener and builds the row
 * through updateContent. Later MemberUpdatedEvents rebuild it the same way, so each widget is
 * created once and then only changed. Audio events set four volatile flags that refreshAudioImages
 * turns into green, red or gray indicator icons. Blinkers animate the last talker's indicator and
 * the radio button while radio monitoring is on.
 */
package net.dalnovan.iws.ui.controllers.list;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.DevControl;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.Blinker;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.dialogs.ConfirmRemoveMemberDialog;
import net.dalnovan.iws.ui.dialogs.DialPadDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.AudioReceivedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioTransmitEvent;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoStartedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoStoppedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.Talker;
import net.dalnovan.iws_desktop_context.context.extra.VideoHolder;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stays registered on the workspace's event bus until an IncidentRemovedEvent for its own incident
 * net arrives. That is the only path in this class that calls removeEventListener.
 */
public class IncidentMemberController implements EventListener {

    private Logger LOGGER = LogManager.getLogger(IncidentMemberController.class);

    /**
     * Starts as the member passed to setIncidentMember. It is then replaced by the workspace's
     * copy and by every updateContent call, so the click and drag lambdas always read the newest
     * copy.
     */
    private IncidentMember mIncidentMember;
    private IncidentContext mIncidentContext;
    private ImageView mTxIndicator;
    private ImageView mEndpointIcon;
    /**
     * Created only for members whose type is not CHAN, so it stays null for channels. imageRefresh
     * skips a null view.
     */
    private ImageView mIcomIndicator;
    private Button mRemoveMember;
    private ImageView mSecureIcon;
    private Button mPhoneButton;
    private Button mRadioButton;
    private Button mVideoButton;
    /**
     * These four flags are written while events are handled and read in refreshAudioImages, which
     * is queued through UiRunner. Marking them volatile makes each write visible to the thread
     * that reads it.
     */
    private volatile boolean mTxReceive;
    private volatile boolean mTxTransmit;
    private volatile boolean mIcomReceive;
    private volatile boolean mIcomTransmit;
    /**
     * A single blinker shared by the TX and ICOM indicators. startBlinker cancels the running one,
     * so at most one indicator in this row blinks at a time.
     */
    private Blinker mGlobalLastTalkerBlinker;
    private Blinker.BlinkListener mCurrentBlinkListener;
    /**
     * Exists only while the member's RadioMonitor control reads "true".
     * configureRadioMonitorBlinker creates it and cancels it.
     */
    private Blinker mRadioMonitorBlinker;
    private Blinker.BlinkListener mRadioBlinkListener;
    /**
     * Holds the icon index last loaded into mEndpointIcon, so the image is reloaded only when the
     * index changes.
     */
    private String mPrevIconId = "";

    @FXML
    private Parent root;

    @FXML
    private Label endpointLabel;

    @FXML
    private HBox leftIconHbox;

    @FXML
    private HBox rightIconHbox;

    /**
     * Left empty. All setup waits for setIncidentMember, because the FXML fields are injected
     * before any member is known.
     */
    @FXML
    private void initialize() {}

    /**
     * Must be called after the FXML load, because initializeMember writes to endpointLabel and
     * root. If either argument is null, the row shows "No Content" and never listens for events.
     */
    public void setIncidentMember(IncidentContext incidentContext, IncidentMember incidentMember) {
        mIncidentContext = incidentContext;
        mIncidentMember = incidentMember;
        initializeMember();
    }

    private void initializeMember() {
        if (mIncidentContext != null && mIncidentMember != null) {
            // Registers for the types listed by getNotifyTypes. From here on, onEvent may be
            // called for any incident, and each case filters by incident net id.
            mIncidentContext.getWorkspaceContext().addEventLisntener(this);

            // use the workspace's current copy of the member if it has one
            IncidentMember updateMember = mIncidentContext.getWorkspaceContext().getIncidentMember(mIncidentMember.getEndpointId(), mIncidentMember.getIncidentNetId());
            if (updateMember != null) {
                mIncidentMember = updateMember;
            }

            // Built from the agency and the name, for example "Fire: Engine 5". The tooltip
            // repeats it so the text can still be read when the label is clipped.
            String endpointLabelText = mIncidentMember.getAgency() + ": " + mIncidentMember.getName();
            endpointLabel.setText(endpointLabelText);
            endpointLabel.setTooltip(new Tooltip(endpointLabelText));
            updateContent(mIncidentMember);

            // blink the matching indicator if this member was the last talker (ICOM/TX)
            Talker lastTalker = mIncidentContext.getLastTalker();
            if (lastTalker != null && StringUtils.equals(lastTalker.getEndpointId(), mIncidentMember.getEndpointId())
                    && StringUtils.equals(lastTalker.getIncidentNetId(), mIncidentMember.getIncidentNetId())) {
                if (AudioType.ICOM.equals(lastTalker.getAudioType())) {
                    startBlinker(mIcomIndicator);
                } else if (AudioType.TX.equals(lastTalker.getAudioType())) {
                    startBlinker(mTxIndicator);
                }
            }

            // Only CHAN members can be dragged. The handler reads mIncidentMember at drag time
            // rather than at setup, so a later update's type is used. The event is consumed only
            // when a drag actually starts.
            root.setOnDragDetected(event -> {
                IncidentMember incidentMember1 = mIncidentMember;
                if (incidentMember1 != null && Endpoint.Type.CHAN.equals(incidentMember1.getType())) {
                    LOGGER.debug("Dragging detected to move endpoint {}", incidentMember1.getEndpointId());
                    // LINK is the transfer mode offered. The payload carries just the endpoint id,
                    // wrapped by EndpointDragSerializer.createMoveMember.
                    Dragboard dragboard = root.startDragAndDrop(TransferMode.LINK);
                    dragboard.setContent(EndpointDragSerializer.createMoveMember(incidentMember1.getEndpointId()));
                    dragboard.setDragView(IconLoader.createEndpointDrag(incidentMember1));
                    event.consume();
                }
            });

        } else {
            endpointLabel.setText("No Content");
        }
    }

    /**
     * Called on first setup and on each matching MemberUpdatedEvent. Null checks make every widget
     * get created once, while style, enable state and icons are recomputed each time. The right
     * box's own adds go to index 0, so on a first build its order ends up video, radio, phone,
     * remove, then the ICOM indicator, which is appended last.
     */
    private void updateContent(IncidentMember incidentMember) {
        mIncidentMember = incidentMember;
        if (mTxIndicator == null) {
            mTxIndicator = new ImageView(IconLoader.getSmallAudioGray());
            leftIconHbox.getChildren().add(mTxIndicator);
        }

        if (mEndpointIcon == null) {
            mPrevIconId = incidentMember.getIconIndex();
            mEndpointIcon = new ImageView(IconLoader.getEndpointIcon(incidentMember.getType(), incidentMember.getIconIndex()));
            leftIconHbox.getChildren().add(mEndpointIcon);
        } else if (!mPrevIconId.equals(incidentMember.getIconIndex())) {
            mPrevIconId = incidentMember.getIconIndex();
            mEndpointIcon.setImage(IconLoader.getEndpointIcon(incidentMember.getType(), incidentMember.getIconIndex()));
        }

        // The secure icon is created the first time the member reports secured. This method has no
        // branch that removes it.
        if (mSecureIcon == null && incidentMember.isSecured()) {
            mSecureIcon = new ImageView(IconLoader.getEndpointSecureIcon());
            leftIconHbox.getChildren().add(mSecureIcon);
        }

        // Any status other than ACCEPTED or UNKNOWN gets the blue background. Those two statuses
        // reset it to transparent, so a member moving to ACCEPTED loses the highlight on its next
        // update.
        if ((!IncidentMember.Status.ACCEPTED.equals(incidentMember.getStatus()) && !IncidentMember.Status.UNKNOWN.equals(incidentMember.getStatus()))) {
            root.setStyle("-fx-background-color: #0E7BD3");
        } else {
            root.setStyle("-fx-background-color: transparent");
        }

        // The remove button appears only for a controllable member that is not the local edge
        // endpoint itself. In every other case an existing button is taken out and nulled, so a
        // later qualifying update loads a fresh one.
        if (incidentMember.isControllable() && !StringUtils.equals(incidentMember.getEndpointId(),
                mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId())) {
            if (mRemoveMember == null) {
                try {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/view/member_remove_button.fxml"));
                    mRemoveMember = loader.load();
                    // The handler only opens a confirmation dialog. Any removal happens through
                    // ConfirmRemoveMemberDialog, which receives the current member and incident
                    // context.
                    mRemoveMember.setOnAction(action -> {
                        LOGGER.debug("Remove member clicked on {}", mIncidentMember.getEndpointId());
                        PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                        Stage stage = primaryStageService.getPrimaryStage();
                        new ConfirmRemoveMemberDialog(stage, mIncidentContext, mIncidentMember).show();
                    });
                    rightIconHbox.getChildren().add(0, mRemoveMember);
                } catch (IOException e) {
                    LOGGER.error("error loading remove member button", e);
                }
            }
        } else if (mRemoveMember != null) {
            rightIconHbox.getChildren().remove(mRemoveMember);
            mRemoveMember = null;
        }

        if (!incidentMember.getType().equals(Endpoint.Type.CHAN) && mIcomIndicator == null) {
            mIcomIndicator = new ImageView(IconLoader.getSmallAudioGray());
            rightIconHbox.getChildren().add(mIcomIndicator);
        }
        addPhoneButton();
        addRadioMonitor();
        addVideoButton();
        updateVideoIcon();
    }

    private void addPhoneButton() {
        // StringUtils.contains returns false for a null capability, so no button is made. Any
        // capability text containing "phone" as a substring qualifies.
        if (mPhoneButton == null && StringUtils.contains(mIncidentMember.getCapability(), "phone")) {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/view/member_phone_button.fxml"));
                mPhoneButton = loader.load();
                mPhoneButton.setOnAction(action -> {
                    LOGGER.debug("Telephone button pressed on {}", mIncidentMember.getEndpointId());
                    PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                    Stage stage = primaryStageService.getPrimaryStage();
                    DialPadDialog mDialPad = new DialPadDialog(stage, mIncidentContext, mIncidentMember.getEndpointId());
                    mDialPad.show();
                });
                rightIconHbox.getChildren().add(0, mPhoneButton);
            } catch (IOException e) {
                LOGGER.error("Unable to load phone button", e);
            }
        }

        // The enable state is recomputed on every update, even when the button already existed.
        // The buttons stay clickable only while the incident context reports isMember.
        if (mPhoneButton != null) {
            mPhoneButton.setDisable(!mIncidentContext.isMember());
        }
    }

    private void addVideoButton() {
        if (mVideoButton == null) {
            // The video button depends on the incident's conduit for this member, not on the
            // member's capability. The type is compared to "video" ignoring case, and the lookup
            // happens only while no button exists yet.
            UpdateIncidentNetConduit conduit = mIncidentContext.getConduit(mIncidentMember);
            if (conduit != null && "video".equalsIgnoreCase(conduit.getType())) {
                try {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/view/member_video_button.fxml"));
                    mVideoButton = loader.load();
                    // A click toggles on the holder's current state: a showing holder stops video,
                    // and no holder or a hidden one starts it. updateVideoIcon runs right after;
                    // VideoStarted and VideoStopped events refresh the icon again.
                    mVideoButton.setOnAction(event -> {
                        LOGGER.debug("Video button pressed on {}", mIncidentMember.getEndpointId());
                        VideoHolder holder = mIncidentContext.getVideoManager().getVideoHolder(mIncidentMember.getEndpointId());
                        if (holder != null && holder.isShowing()) {
                            mIncidentContext.getVideoManager().stopReceiveVideo(mIncidentMember);
                        } else {
                            mIncidentContext.getVideoManager().startReceiveVideo(mIncidentMember);
                        }
                        updateVideoIcon();
                    });
                    rightIconHbox.getChildren().add(0, mVideoButton);
                } catch (IOException e) {
                    LOGGER.error("Unable to load phone button", e);
                }
            }
        }
        if (mVideoButton != null) {
            mVideoButton.setDisable(!mIncidentContext.isMember());
        }
    }

    /**
     * Each control named "RadioMonitor" makes sure the button exists and re-syncs the blinker with
     * the control's value. A null or non-matching control list leaves the button and blinker
     * untouched.
     */
    private void addRadioMonitor() {
        if (mIncidentMember.getDevCntrl() != null) {
            List<DevControl> controls = mIncidentMember.getDevCntrl();
            for (DevControl control : controls) {
                if ("RadioMonitor".equals(control.getName())) {
                    if (mRadioButton == null) {
                        try {
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/view/member_radio_button.fxml"));
                            mRadioButton = loader.load();
                            mRadioButton.setOnAction(event -> {
                                LOGGER.debug("Radio monitor button pressed on {}", mIncidentMember.getEndpointId());
                                toggleRadioMonitor();
                            });
                            rightIconHbox.getChildren().add(0, mRadioButton);
                        } catch (IOException e) {
                            LOGGER.error("Unable to load phone button", e);
                        }
                    }
                    configureRadioMonitorBlinker();
                }
            }
        }

        if (mRadioButton != null) {
            mRadioButton.setDisable(!mIncidentContext.isMember());
        }
    }

    /**
     * While the monitor is on, the blinker toggles the visibility of the radio button's graphic.
     * onBlinkComplete leaves the graphic visible, so a finished blink never hides the icon. When
     * the monitor turns off, the blinker is cancelled and nulled so it can start again later.
     */
    private void configureRadioMonitorBlinker() {
        if (isRadioMonitorOn()) {
            if (mRadioMonitorBlinker == null) {
                mRadioBlinkListener = new Blinker.BlinkListener() {
                    @Override
                    public void onBlinkOn() {
                        if (mRadioButton != null && mRadioButton.getGraphic() != null) {
                            mRadioButton.getGraphic().setVisible(true);
                        }
                    }

                    @Override
                    public void onBlinkOff() {
                        if (mRadioButton != null && mRadioButton.getGraphic() != null) {
                            mRadioButton.getGraphic().setVisible(false);
                        }
                    }

                    @Override
                    public void onBlinkComplete() {
                        if (mRadioButton != null && mRadioButton.getGraphic() != null) {
                            mRadioButton.getGraphic().setVisible(true);
                        }
                    }
                };
                mRadioMonitorBlinker = new Blinker(mRadioBlinkListener, Blinker.DEFAULT_BLINK_TIME);
                mRadioMonitorBlinker.start();
            }
        } else if (mRadioMonitorBlinker != null) {
            mRadioMonitorBlinker.cancel();
            mRadioMonitorBlinker = null;
        }
    }

    /**
     * The loop has no early exit, and any matching entry sets the flag. For example, controls
     * [RadioMonitor=false, RadioMonitor=true] give true. Only the exact lowercase "true" counts.
     */
    private boolean isRadioMonitorOn() {
        boolean flag = false;
        List<DevControl> controls = mIncidentMember.getDevCntrl();
        if (controls != null) {
            for (DevControl control : controls) {
                if ("RadioMonitor".equals(control.getName()) && "true".equals(control.getVal())) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Sends the opposite of the current reported state; nothing in the UI changes here. The
     * button's blinking follows the member's control value the next time updateContent runs.
     */
    private void toggleRadioMonitor() {
        if (isRadioMonitorOn()) {
            LOGGER.debug("Attempting to turn OFF radio monitor");
            mIncidentContext.sendRadioMonitorRequest(mIncidentMember.getEndpointId(),
                    false);
        } else {
            LOGGER.debug("Attempting to turn ON radio monitor");
            mIncidentContext.sendRadioMonitorRequest(mIncidentMember.getEndpointId(),
                    true);
        }
    }

    /**
     * The graphic is chosen from the holder's showing state: stop while video is showing, play
     * otherwise or when there is no holder.
     */
    private void updateVideoIcon() {
        if (mVideoButton != null) {
            VideoHolder holder = mIncidentContext.getVideoManager().getVideoHolder(mIncidentMember.getEndpointId());
            if (holder != null && holder.isShowing()) {
                mVideoButton.setGraphic(new ImageView(new Image("/images/member/video_stop.png")));
            } else {
                mVideoButton.setGraphic(new ImageView(new Image("/images/member/video_play.png")));
            }
        }
    }

    /**
     * Audio types other than ICOM and TX set no flag and leave tempImage null, so they can only
     * reach the refresh branch. The branches work as follows. New speech cancels an active
     * last-talker blink. Speech ending with no current talkers on a remote member starts the
     * blink. Any other case repaints from the flags. For example, a remote TX stop while nobody
     * talks makes the TX indicator blink green and gray.
     */
    private void onAudioReceived(AudioReceivedEvent audioReceivedEvent) {
        ImageView tempImage = null;
        switch (audioReceivedEvent.getAudioType()) {
            case ICOM:
                mIcomReceive = audioReceivedEvent.isTransmitting();
                tempImage = mIcomIndicator;
                break;
            case TX:
                mTxReceive = audioReceivedEvent.isTransmitting();
                tempImage = mTxIndicator;
                break;
        }

        if (audioReceivedEvent.isTransmitting() && mGlobalLastTalkerBlinker != null) {
            cancelAudioBlinker();
        } else if (!audioReceivedEvent.isTransmitting() && tempImage != null && mIncidentContext.getCurrentTalkers().size() <= 0
                && !StringUtils.equals(mIncidentMember.getEndpointId(), mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId())) {
            startBlinker(tempImage);
        } else {
            UiRunner.run(this::refreshAudioImages);
        }
    }

    /**
     * Reached only for the row that represents the local edge endpoint. onEvent filters this, so
     * the red transmit state shows on the operator's own row.
     */
    private void onAudioTransmit(AudioTransmitEvent audioTransmitEvent) {
        switch (audioTransmitEvent.getType()) {
            case ICOM:
                mIcomTransmit = audioTransmitEvent.isTransmitting();
                break;
            case TX:
                mTxTransmit = audioTransmitEvent.isTransmitting();
                break;
        }

        if (audioTransmitEvent.isTransmitting() && mGlobalLastTalkerBlinker != null) {
            mGlobalLastTalkerBlinker.cancel();
        } else {
            UiRunner.run(this::refreshAudioImages);
        }
    }

    private void refreshAudioImages() {
        imageRefresh(mTxIndicator, mTxReceive, mTxTransmit);
        imageRefresh(mIcomIndicator, mIcomReceive, mIcomTransmit);
    }

    /**
     * Receive takes priority over transmit. With receive=true and transmit=true the icon is green,
     * with only transmit it is red, and with neither it is gray.
     */
    private void imageRefresh(ImageView imageView, boolean recieve, boolean transmit) {
        if (imageView != null) {
            if (recieve) {
                imageView.setImage(new Image(IconLoader.getSmallAudioGreen()));
            } else if (transmit){
                imageView.setImage(new Image(IconLoader.getSmallAudioRed()));
            } else {
                imageView.setImage(new Image(IconLoader.getSmallAudioGray()));
            }
        }
    }

    /**
     * Nulling after cancel lets the check in onAudioReceived tell whether a blink is active. It
     * also makes the next startBlinker create a fresh blinker.
     */
    private void cancelAudioBlinker() {
        if (mGlobalLastTalkerBlinker != null) {
            mGlobalLastTalkerBlinker.cancel();
            mGlobalLastTalkerBlinker = null;
        }
    }

    private void cancelRadioMonitorBlinker() {
        if (mRadioMonitorBlinker != null) {
            mRadioMonitorBlinker.cancel();
            mRadioMonitorBlinker = null;
        }
    }

    /**
     * The listener captures the given indicator, so TX and ICOM blinks reuse the same code.
     * onBlinkComplete repaints both indicators from the flags, restoring their real state once
     * blinking ends.
     */
    private void startBlinker(ImageView blinkImage) {
        if (mGlobalLastTalkerBlinker != null) {
            mGlobalLastTalkerBlinker.cancel();
        }

        mCurrentBlinkListener = new Blinker.BlinkListener() {
            @Override
            public void onBlinkOn() {
                blinkImage.setImage(new Image(IconLoader.getSmallAudioGreen()));
            }

            @Override
            public void onBlinkOff() {
                blinkImage.setImage(new Image(IconLoader.getSmallAudioGray()));
            }

            @Override
            public void onBlinkComplete() {
                refreshAudioImages();
            }
        };
        mGlobalLastTalkerBlinker = new Blinker(mCurrentBlinkListener, Blinker.DEFAULT_BLINK_TIME);
        mGlobalLastTalkerBlinker.start();
    }

    @Override
    public void onEvent(Event event) {
        // Holds the workspace's local endpoint context. It is looked up in the MemberUpdatedEvent
        // and MemberRemovedEvent branches to check whether the changed member is the operator's
        // own endpoint.
        EdgeContext edgeContext = null;
        switch (event.getEventType()) {
            case MemberUpdatedEvent:
                MemberUpdatedEvent updatedEvent = (MemberUpdatedEvent) event;
                IncidentMember incidentMember = updatedEvent.getIncidentMember();
                edgeContext = mIncidentContext.getWorkspaceContext().getEdgeContext();
                // Only updates for this row's incident net matter. The content is rebuilt on the
                // UI thread when the endpoint matches this row.
                if (StringUtils.equals(incidentMember.getIncidentNetId(), mIncidentMember.getIncidentNetId())) {
                    if (StringUtils.equals(incidentMember.getEndpointId(), mIncidentMember.getEndpointId())) {
                        LOGGER.debug("Updating " +
                                incidentMember.getEndpointId() +
                                " in " +
                                incidentMember.getIncidentNetId());
                        UiRunner.run(() -> updateContent(incidentMember));
                    }
                    // When the updated member is the local endpoint, every row of the incident
                    // re-evaluates its phone, radio and video enable state through updateButtons.
                    if (edgeContext.getEndpointId().equals(incidentMember.getEndpointId())) {
                        UiRunner.run(this::updateButtons);
                    }
                }
                break;
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedIncidentEvent = (IncidentRemovedEvent) event;
                // Unregistering here and cancelling both blinkers stops all further work for this
                // row once its incident is gone.
                if (removedIncidentEvent.getIncident().getIncidentNetId().equals(mIncidentMember.getIncidentNetId())) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                    cancelAudioBlinker();
                    cancelRadioMonitorBlinker();
                }
                break;
            case AudioReceivedEvent:
                AudioReceivedEvent receivedEvent = (AudioReceivedEvent) event;
                if (receivedEvent.getIncidentNetId().equals(mIncidentMember.getIncidentNetId())) {
                    // only care about this incident
                    if (receivedEvent.getEndpoint().getEndpointId().equals(mIncidentMember.getEndpointId())) {
                        onAudioReceived(receivedEvent);
                    } else { // either another incident member or us
                        cancelAudioBlinker();
                    }
                }
                break;
            case AudioTransmitEvent:
                AudioTransmitEvent transmitEvent = (AudioTransmitEvent) event;
                // Both conditions are required: the transmission must belong to this incident net,
                // and this row must be the local edge endpoint.
                if (transmitEvent.getIncidentNetId().equals(mIncidentMember.getIncidentNetId())
                        && mIncidentMember.getEndpointId().equals(mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId())) {
                    onAudioTransmit(transmitEvent);
                }
                break;
            case VideoStartedEvent:
                VideoStartedEvent startedEvent = (VideoStartedEvent) event;
                // Video starts are matched on endpoint id only. Video stops below also require the
                // incident id to match.
                if (StringUtils.equals(startedEvent.getVideoHolder().getEndpointId(), mIncidentMember.getEndpointId())) {
                    UiRunner.run(this::updateVideoIcon);
                }
                break;
            case VideoStoppedEvent:
                VideoStoppedEvent stoppedEvent = (VideoStoppedEvent) event;
                if (StringUtils.equals(stoppedEvent.getEndpointId(), mIncidentMember.getEndpointId()) &&
                        StringUtils.equals(stoppedEvent.getIncidentId(), mIncidentMember.getIncidentNetId())) {
                    UiRunner.run(this::updateVideoIcon);
                }
                break;
            case MemberRemovedEvent:
                MemberRemovedEvent memberRemovedEvent = (MemberRemovedEvent) event;
                IncidentMember temp = memberRemovedEvent.getIncidentMember();
                edgeContext = mIncidentContext.getWorkspaceContext().getEdgeContext();
                // When this row's member is removed, both blinkers are cancelled, but the listener
                // stays registered. Removal of the local endpoint refreshes the button enable
                // states, as an update does.
                if (StringUtils.equals(temp.getIncidentNetId(), mIncidentMember.getIncidentNetId())) {
                    if (StringUtils.equals(temp.getEndpointId(), mIncidentMember.getEndpointId())) {
                        cancelRadioMonitorBlinker();
                        cancelAudioBlinker();
                    }
                    if (edgeContext.getEndpointId().equals(temp.getEndpointId())) {
                        UiRunner.run(this::updateButtons);
                    }
                }
                break;
            default:
                LOGGER.debug("Unhandled event type: " + event.getEventType());
                break;
        }
    }

    /**
     * Uses the same isMember rule as the add methods. Only buttons that already exist are touched.
     */
    private void updateButtons() {
        if (mVideoButton != null) {
            mVideoButton.setDisable(!mIncidentContext.isMember());
        }
        if (mPhoneButton != null) {
            mPhoneButton.setDisable(!mIncidentContext.isMember());
        }
        if (mRadioButton != null) {
            mRadioButton.setDisable(!mIncidentContext.isMember());
        }
    }

    /**
     * Returns a new list on each call. It names the seven types handled by onEvent's switch; any
     * other type that arrives reaches the default branch and is only logged.
     */
    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.MemberUpdatedEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.AudioReceivedEvent);
        eventTypes.add(EventType.AudioTransmitEvent);
        eventTypes.add(EventType.VideoStoppedEvent);
        eventTypes.add(EventType.VideoStartedEvent);
        eventTypes.add(EventType.MemberRemovedEvent);
        return eventTypes;
    }
}
