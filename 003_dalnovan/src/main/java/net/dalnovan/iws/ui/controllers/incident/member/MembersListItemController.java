/*
 * Builds and maintains one row of an incident's member list. The row shows the member's "agency:
 * name" label, endpoint and insecure icons, a TX and an ICOM audio bar, and optional remove,
 * phone, radio-monitor and video buttons. create loads the FXML, and setIncidentMember registers
 * the controller as a workspace event listener, takes the workspace's newest copy of the member
 * and builds the row. Each later MemberUpdatedEvent for this member reruns updateContent on the UI
 * thread, and updateContent creates any missing nodes and updates the rest. Audio events set four
 * volatile receive/transmit flags that refreshAudioImages turns into bar fills, while a shared
 * Blinker flashes the last talker's bar and, while monitoring is on, the radio button.
 */
package net.dalnovan.iws.ui.controllers.incident.member;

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
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.blinker.Blinker;
import net.dalnovan.iws.ui.blinker.BlinkerListener;
import net.dalnovan.iws.ui.blinker.BlinkerTime;
import net.dalnovan.iws.ui.components.DisposableController;
import net.dalnovan.iws.ui.components.Widget;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.controllers.incident.audio.AudioBar;
import net.dalnovan.iws.ui.controllers.incident.audio.AudioBarColor;
import net.dalnovan.iws.ui.dialogs.ConfirmRemoveMemberDialog;
import net.dalnovan.iws.ui.dialogs.DialPadDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.AudioReceivedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioTransmitEvent;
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
 * UI changes caused by onEvent are wrapped in UiRunner.run, while the four audio flags are
 * volatile so that refreshAudioImages always reads the latest values written during event
 * handling.
 */
public class MembersListItemController implements EventListener, DisposableController
{
    private static final Logger LOGGER = LogManager.getLogger(MembersListItemController.class);

    /**
     * Fit height in pixels for the endpoint and video icons; the insecure icon uses 0.6 of it, 20
     * * 0.6 = 12.
     */
    private static final int SCALE_SIZE = 20;
    /**
     * Replaced on every matching update, so the button and drag handlers read the newest member
     * when they fire rather than the one present when they were created.
     */
    private IncidentMember  mIncidentMember;
    private IncidentContext mIncidentContext;
    /**
     * Created on the first updateContent for every member type; the ICOM bar below is created only
     * for non-CHAN members, so it can stay null.
     */
    private AudioBar mTxAudioBar;
    private ImageView       mEndpointIcon;
    private AudioBar mIcomAudioBar;
    private Button          mRemoveMember;
    private ImageView       mSecureIcon;
    private Button mPhoneButton;
    private Button mRadioButton;
    private Button          mVideoButton;
    /**
     * Receive and transmit state per audio type, kept separately so imageRefresh can let receive
     * take precedence over transmit.
     */
    private volatile boolean mTxReceive;
    private volatile boolean mTxTransmit;
    private volatile boolean mIcomReceive;
    private volatile boolean mIcomTransmit;
    private Blinker mBlinker;
    /**
     * At most one audio blink per row: startBlinker removes the previous listener before
     * registering a new one.
     */
    private BlinkerListener mCurrentBlinkListener;
    /**
     * Non-null from the moment the radio-monitor blink is started until it is removed, which stops
     * a second blink being started on each update.
     */
    private BlinkerListener mRadioBlinkListener;

    /**
     * Icon index of the image last loaded, compared on each update so the endpoint image is
     * reloaded only when the index changes.
     */
    private String          mPrevIconId = "";

    /**
     * Injected by FXMLLoader before initialize runs; updateContent adds its nodes to the two
     * HBoxes.
     */
    @FXML private Parent root;
    @FXML private Label              endpointLabel;
    @FXML private HBox leftIconHbox;
    @FXML private HBox rightIconHbox;

    public static Widget<HBox, MembersListItemController> create(IncidentContext context, IncidentMember member) throws IOException
    {
        FXMLLoader loader = new FXMLLoader(
                MembersListController.class.getResource("/layout/incident/members/members_list_item.fxml"));
        HBox node = loader.load();
        MembersListItemController controller = loader.getController();
        // The node's user data keeps the member passed in here, even if initializeMember swaps in
        // a newer copy from the workspace.
        node.setUserData(member);
        controller.setIncidentMember(context, member);
        return new Widget<>(node, controller);
    }

    /**
     * Called by FXMLLoader during load, so the Blinker is available before setIncidentMember can
     * start any blink.
     */
    @FXML
    private void initialize()
    {
       mBlinker = ApplicationContext.get(Blinker.class);
    }


    /**
     * Stores the context and member, then builds the row; both must be set for anything besides
     * the "No Content" label to appear.
     */
    public void setIncidentMember(IncidentContext context, IncidentMember member)
    {
        mIncidentContext = context;
        mIncidentMember  = member;
        initializeMember();
    }

    private void initializeMember()
    {
        // With a null context or member, no listener is registered and only the placeholder label
        // is shown.
        if(mIncidentContext != null && mIncidentMember != null)
        {
            // Registered before the row is built, so updates arriving from this point on reach
            // onEvent.
            mIncidentContext.getWorkspaceContext().addEventLisntener(this);

            // Looks up the current copy by endpoint id and incident net id; when the workspace has
            // none, the member passed in is kept.
            IncidentMember updateMember = mIncidentContext.getWorkspaceContext().getIncidentMember(
                    mIncidentMember.getEndpointId(), mIncidentMember.getIncidentNetId());

            if(updateMember != null)
            {
                mIncidentMember = updateMember;
            }

            // For agency "Fire" and name "Engine 5" the label reads "Fire: Engine 5"; the tooltip
            // repeats it in case the label is cut off.
            String labelText = mIncidentMember.getAgency() + ": " + mIncidentMember.getName();
            endpointLabel.setText(labelText);
            endpointLabel.setTooltip(new Tooltip(labelText));
            updateContent(mIncidentMember);

            // When this member was the incident's last talker at the time the row is built, the
            // blink is restarted on the bar matching the talker's audio type: ICOM bar for ICOM,
            // TX bar for TX, and none for other types.
            Talker lastTalker = mIncidentContext.getLastTalker();
            if(lastTalker != null &&
                    StringUtils.equals(lastTalker.getEndpointId(), mIncidentMember.getEndpointId()) &&
                    StringUtils.equals(lastTalker.getIncidentNetId(), mIncidentMember.getIncidentNetId()))
            {
                if (AudioType.ICOM.equals(lastTalker.getAudioType()))
                {
                    startBlinker(mIcomAudioBar);
                }
                else if (AudioType.TX.equals(lastTalker.getAudioType()))
                {
                    startBlinker(mTxAudioBar);
                }
            }

            // The drag starts only for CHAN members and uses LINK mode with a move-member payload;
            // for other types the event is not consumed.
            root.setOnDragDetected(event ->
            {
                IncidentMember incidentMember = mIncidentMember;
                if(incidentMember != null && Endpoint.Type.CHAN.equals(incidentMember.getType()))
                {
                    LOGGER.debug("Dragging detected to move endpoint " + incidentMember.getEndpointId());
                    Dragboard dragboard = root.startDragAndDrop(TransferMode.LINK);
                    dragboard.setContent(EndpointDragSerializer.createMoveMember(incidentMember.getEndpointId()));
                    dragboard.setDragView(IconLoader.createEndpointDrag(incidentMember));
                    event.consume();
                }
            });
        }
        else
        {
            endpointLabel.setText("No Content");
        }
    }

    /**
     * Safe to call repeatedly: each node is created once when first needed, and later calls only
     * update it. Buttons go in at index 0 of the right box while the ICOM bar is appended, so
     * after a first pass that creates everything the order is video, radio, phone, remove, ICOM.
     */
    private void updateContent(IncidentMember member)
    {
        mIncidentMember = member;

        // Nine separators are set on both the TX and ICOM bars.
        if(mTxAudioBar == null)
        {
            mTxAudioBar = new AudioBar();
            leftIconHbox.getChildren().add(mTxAudioBar);
            mTxAudioBar.verticalSeparatorCountProperty().setValue(9);
        }

        if(mEndpointIcon == null)
        {
            mPrevIconId = member.getIconIndex();
            mEndpointIcon = new ImageView(IconLoader.getEndpointIcon(member.getType(), member.getIconIndex()));
            mEndpointIcon.setFitHeight(SCALE_SIZE);
            mEndpointIcon.setPreserveRatio(true);
            leftIconHbox.getChildren().add(mEndpointIcon);
        }
        else if(!mPrevIconId.equals(member.getIconIndex()))
        {
            mPrevIconId = member.getIconIndex();
            mEndpointIcon.setImage(IconLoader.getEndpointIcon(member.getType(), member.getIconIndex()));
        }

        // Added the first time an unsecured state is seen; no branch here removes it again.
        if(mSecureIcon == null && !member.isSecured())
        {
            mSecureIcon = new ImageView(IconLoader.getEndpointInsecureRed());
            mSecureIcon.setFitHeight(SCALE_SIZE * 0.6);
            mSecureIcon.setPreserveRatio(true);
            leftIconHbox.getChildren().add(mSecureIcon);
        }

        // ACCEPTED and UNKNOWN members get a transparent row; any other status shades the row
        // blue.
        if (IncidentMember.Status.ACCEPTED.equals(member.getStatus()) ||
                IncidentMember.Status.UNKNOWN.equals(member.getStatus()))
        {
            root.setStyle("-fx-background-color: transparent");
        }
        else
        {
            root.setStyle("-fx-background-color: #0E7BD3");
        }

        // The remove button is offered only for controllable members that are not this
        // workstation's own endpoint, and it is taken away again when an update no longer meets
        // both conditions.
        if (member.isControllable() &&
                !StringUtils.equals(member.getEndpointId(), mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId()))
        {
            if(mRemoveMember == null)
            {
                try
                {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/members/members_button_remove.fxml"));
                    mRemoveMember = loader.load();
                    // The dialog receives whatever member is current when clicked, not the one
                    // present when the button was made.
                    mRemoveMember.setOnAction(action ->
                    {
                        LOGGER.debug("Remove member clicked on " + mIncidentMember.getEndpointId());
                        PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                        Stage stage = primaryStageService.getPrimaryStage();
                        new ConfirmRemoveMemberDialog(stage, mIncidentContext, mIncidentMember).show();
                    });
                    rightIconHbox.getChildren().add(0, mRemoveMember);
                }
                catch(IOException e)
                {
                    LOGGER.error("error loading remove member button", e);
                }
            }
        }
        else if(mRemoveMember != null)
        {
            rightIconHbox.getChildren().remove(mRemoveMember);
            mRemoveMember = null;
        }

        // Non-CHAN members get an ICOM bar on the first pass. The buttons below are checked on
        // every pass, the first included.
        if (!member.getType().equals(Endpoint.Type.CHAN) && mIcomAudioBar == null)
        {
            // Created once and never removed here, even if a later update changes the type to
            // CHAN.
            mIcomAudioBar = new AudioBar();
            rightIconHbox.getChildren().add(mIcomAudioBar);
            mIcomAudioBar.verticalSeparatorCountProperty().setValue(9);
        }

        // Add phone button
        addPhoneButton();

        // Add radio monitor button
        addRadioMonitor();

        // Add video button
        addVideoButton();

        // update the video icon
        updateVideoIcon();
    }

    /**
     * StringUtils.contains is a substring test and returns false for a null capability, so a
     * capability such as "phone,video" qualifies and a missing one does not. The button is never
     * removed, but its enabled state is recomputed on every call.
     */
    private void addPhoneButton()
    {
        if(mPhoneButton == null && StringUtils.contains(mIncidentMember.getCapability(), "phone"))
        {
            try
            {
                FXMLLoader phoneButtonLoader = new FXMLLoader(getClass().getResource("/layout/incident/members/members_button_phone.fxml"));
                mPhoneButton = phoneButtonLoader.load();
                mPhoneButton.setOnAction(action ->
                {
                    LOGGER.debug("Telephone button pressed on " + mIncidentMember.getEndpointId());
                    PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                    Stage stage = primaryStageService.getPrimaryStage();
                    // Opens a dial pad for the endpoint id current at click time, over the primary
                    // stage.
                    DialPadDialog mDialPad = new DialPadDialog(stage, mIncidentContext, mIncidentMember.getEndpointId());
                    mDialPad.show();
                });
                rightIconHbox.getChildren().add(0, mPhoneButton);
            }
            catch(IOException e)
            {
                LOGGER.error("Unable to load phone button", e);
            }
        }

        if(mPhoneButton != null)
        {
            // if they are not a member, disable the buttons
            mPhoneButton.setDisable(!mIncidentContext.isMember());
        }


    }

    /**
     * The button is added when the member has a conduit whose type is "video", matched ignoring
     * case. Once added, it is removed only when the conduit disappears entirely, so a conduit that
     * changes to another type keeps the button.
     */
    private void addVideoButton()
    {
        if(mVideoButton == null)
        {
            // need to have a conduit before we load the buttons
            UpdateIncidentNetConduit conduit =
                    mIncidentContext.getConduit(mIncidentMember);
            if(conduit != null && "video".equalsIgnoreCase(conduit.getType()))
            {
                try
                {
                    LOGGER.debug("Adding Video Button " + mIncidentMember.getEndpointId());
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/members/members_button_video.fxml"));
                    mVideoButton = loader.load();
                    // Toggles on the holder's showing state: a showing video is stopped, otherwise
                    // reception is started. Unseen videos are then cleared and the icon is redrawn
                    // at once, without waiting for the video events.
                    mVideoButton.setOnAction(action ->
                    {
                        LOGGER.debug("Video button pressed on " + mIncidentMember.getEndpointId());
                        VideoHolder holder = mIncidentContext.getVideoManager().getVideoHolder(mIncidentMember.getEndpointId());
                        if (holder != null && holder.isShowing())
                        {
                            mIncidentContext.getVideoManager().stopReceiveVideo(mIncidentMember);
                        }
                        else
                        {
                            mIncidentContext.getVideoManager().startReceiveVideo(mIncidentMember);
                        }
                        mIncidentContext.getVideoManager().clearUnseenVideos();
                        updateVideoIcon();
                    });
                    rightIconHbox.getChildren().add(0, mVideoButton);
                }
                catch (IOException e)
                {
                    LOGGER.error("Unable to load video button", e);
                }
            }
            else
            {
                LOGGER.debug("No conduit, not adding Video Button " + mIncidentMember.getEndpointId());
            }
        }
        else
        {
            UpdateIncidentNetConduit conduit =
                    mIncidentContext.getConduit(mIncidentMember);
            // A null conduit is the only case that takes the button down; the row can build it
            // again on a later video conduit.
            if(conduit == null)
            {
                LOGGER.debug("Removing video button " + mIncidentMember.getEndpointId());
                rightIconHbox.getChildren().remove(mVideoButton);
                mVideoButton = null;
            }
            else
            {
                LOGGER.debug("Conduit exists, not removing video button " + mIncidentMember.getEndpointId());
            }
        }

        if(mVideoButton != null)
        {
            // only can use the button when they are a member and they have a conduit
            mVideoButton.setDisable(!mIncidentContext.isMember());
        }
    }

    /**
     * Each dev control named "RadioMonitor" creates the button if it is missing and reconfigures
     * the blink. An update without such a control leaves both the button and any running blink as
     * they were, and only the enabled state is refreshed.
     */
    private void addRadioMonitor()
    {
        if(mIncidentMember.getDevCntrl() != null)
        {
            List<DevControl> controls = mIncidentMember.getDevCntrl();
            for(DevControl control : controls)
            {
                if("RadioMonitor".equals(control.getName()))
                {
                    if(mRadioButton == null)
                    {
                        try
                        {
                            FXMLLoader loader
                                    = new FXMLLoader(getClass().getResource("/layout/incident/members/members_button_radio.fxml"));
                            mRadioButton = loader.load();
                            mRadioButton.setOnAction(action -> {
                                LOGGER.debug("Radio monitor button pressed on " + mIncidentMember.getEndpointId());
                                toggleRadioMonitor();
                            });
                            rightIconHbox.getChildren().add(0, mRadioButton);
                        }
                        catch (IOException e)
                        {
                            LOGGER.error("Unable to load phone button", e);
                        }
                    }
                    configureRadioMonitorBlinker();
                }
            }
        }

        if(mRadioButton != null)
        {
            // if they are not a member, disable the buttons
            mRadioButton.setDisable(!mIncidentContext.isMember());
        }
    }

    /**
     * Starts the blink when monitoring turns on and removes it when it turns off; the null check
     * on the listener keeps repeated updates from starting a second blink.
     */
    private void configureRadioMonitorBlinker()
    {
        if(isRadioMonitorOn())
        {
            if(mRadioBlinkListener == null)
            {
                // The blink toggles the visibility of the button's graphic, and onBlinkComplete
                // shows it again so it is never left hidden.
                mRadioBlinkListener = new BlinkerListener()
                {
                    @Override
                    public void onBlinkOn()
                    {
                        if(mRadioButton != null && mRadioButton.getGraphic() != null)
                        {
                            mRadioButton.getGraphic().setVisible(true);
                        }
                    }

                    @Override
                    public void onBlinkOff()
                    {
                        if(mRadioButton != null && mRadioButton.getGraphic() != null)
                        {
                            mRadioButton.getGraphic().setVisible(false);
                        }
                    }

                    @Override
                    public void onBlinkComplete()
                    {
                        if(mRadioButton != null && mRadioButton.getGraphic() != null)
                        {
                            mRadioButton.getGraphic().setVisible(true);
                        }
                    }
                };
                // This uses asyncBlink, whereas the audio bar blink in startBlinker uses
                // syncBlink.
                mBlinker.asyncBlink(mRadioBlinkListener, BlinkerTime.DEFAULT_BLINK_TIME);
            }
        }
        else
        {
            if(mRadioBlinkListener != null)
            {
                mBlinker.removeBlink(mRadioBlinkListener);
                mRadioBlinkListener = null;
            }
        }
    }

    /**
     * True when any "RadioMonitor" control has the exact value "true" (case-sensitive); a null
     * list gives false. The loop does not stop early, so every control is checked.
     */
    private boolean isRadioMonitorOn()
    {
        boolean flag = false;
        List<DevControl> controls = mIncidentMember.getDevCntrl();
        if(controls != null)
        {
            for (DevControl control : controls)
            {
                if ("RadioMonitor".equals(control.getName()) && "true".equals(control.getVal()))
                {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Sends the opposite of the current state. Nothing local changes here; the button's blink
     * follows only when a later update brings new dev control values through addRadioMonitor.
     */
    private void toggleRadioMonitor()
    {
        if(isRadioMonitorOn())
        {
            LOGGER.debug("Attempting to turn OFF radio monitor");
            // turn it off
            mIncidentContext.sendRadioMonitorRequest(mIncidentMember.getEndpointId(), false);
        }
        else
        {
            LOGGER.debug("Attempting to turn ON radio monitor");
            // turn it on
            mIncidentContext.sendRadioMonitorRequest(mIncidentMember.getEndpointId(), true);
        }
    }

    /**
     * Builds a new ImageView on each call, showing the stop image while the member's video is
     * showing and the play image otherwise; without a video button it does nothing.
     */
    private void updateVideoIcon()
    {
        if(mVideoButton != null)
        {
            VideoHolder holder = mIncidentContext.getVideoManager().getVideoHolder(mIncidentMember.getEndpointId());
            ImageView video = null;
            if (holder != null && holder.isShowing())
            {
                video = new ImageView(new Image("/images/member/video_stop.png"));
            }
            else
            {
                video = new ImageView(new Image("/images/member/video_play.png"));
            }

            video.setFitHeight(SCALE_SIZE);
            video.setPreserveRatio(true);
            mVideoButton.setGraphic(video);
        }
    }

    /**
     * Stores the receive flag for ICOM or TX; any other type leaves the bar null. Trace: TX talk
     * begins with no blink, so the flag is set and the else branch refreshes to a green 0.6 fill;
     * the talk ends while nobody else is talking and this is not our own endpoint, so the TX bar
     * blinks as last talker.
     */
    private void onAudioReceived(AudioReceivedEvent event)
    {
        AudioBar imageView = null;
        switch (event.getAudioType())
        {
            case ICOM:
                mIcomReceive = event.isTransmitting();
                imageView = mIcomAudioBar;
                break;
            case TX:
                mTxReceive = event.isTransmitting();
                imageView = mTxAudioBar;
                break;
            default:
                break;
        }
        // A new talk by this member stops its last-talker blink; in that branch no refresh is
        // queued here.
        if (event.isTransmitting() && mCurrentBlinkListener != null)
        {
            mBlinker.removeBlink(mCurrentBlinkListener);
            mCurrentBlinkListener = null;
        }
        else if (!event.isTransmitting() &&
                imageView != null &&
                mIncidentContext.getCurrentTalkers().size() <= 0 &&
                !StringUtils.equals(mIncidentMember.getEndpointId(), mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId()))
        {
            startBlinker(imageView);
        }
        else
        {
            UiRunner.run(() -> refreshAudioImages());
        }
    }

    /**
     * Reached only for the row of this workstation's own endpoint, because onEvent filters on it.
     * Stores the transmit flag for ICOM or TX and, unless it cancels a blink, queues a bar
     * refresh.
     */
    private void onAudioTransmit(AudioTransmitEvent event)
    {
        switch (event.getType())
        {
            case ICOM:
                mIcomTransmit = event.isTransmitting();
                break;
            case TX:
                mTxTransmit = event.isTransmitting();
                break;
            default:
                break;
        }
        if (event.isTransmitting() && mCurrentBlinkListener != null)
        {
            mBlinker.removeBlink(mCurrentBlinkListener);
            mCurrentBlinkListener = null;
        }
        else
        {
            UiRunner.run(() -> refreshAudioImages());
        }
    }

    /**
     * Applies both flag pairs at once, so either event type brings both bars up to date.
     */
    private void refreshAudioImages()
    {
        imageRefresh(mTxAudioBar, mTxReceive, mTxTransmit);
        imageRefresh(mIcomAudioBar, mIcomReceive, mIcomTransmit);
    }

    /**
     * Receive wins over transmit: receive gives a green 0.6 fill, transmit alone gives red 0.6,
     * and neither empties the bar while keeping its color. A null bar, such as the missing ICOM
     * bar of a CHAN member, is skipped.
     */
    private void imageRefresh(AudioBar imageView, boolean recieve, boolean transmit)
    {
        if(imageView != null)
        {
            final double fillPercent = 0.6;
            if (recieve)
            {
                imageView.setPercent(fillPercent);
                imageView.setColor(AudioBarColor.GREEN);
            }
            else if (transmit)
            {
                imageView.setPercent(fillPercent);
                imageView.setColor(AudioBarColor.RED);
            }
            else
            {
                imageView.setPercent(0);
            }

        }
    }

    /**
     * Safe to call when no audio blink is running; the listener is cleared so a later startBlinker
     * starts fresh.
     */
    private void cancelAudioBlinker()
    {
        if(mCurrentBlinkListener != null)
        {
            mBlinker.removeBlink(mCurrentBlinkListener);
            mCurrentBlinkListener = null;
        }
    }

    private void cancelRadioMonitorBlinker()
    {
        if(mRadioBlinkListener != null)
        {
            mBlinker.removeBlink(mRadioBlinkListener);
            mRadioBlinkListener = null;
        }
    }

    /**
     * Replaces any running audio blink with one for the given bar: on shows green at 0.6, off
     * empties it, and on completion refreshAudioImages restores the bars from the current flags.
     */
    private void startBlinker(AudioBar audioBar)
    {
        if(mCurrentBlinkListener != null)
        {
            mBlinker.removeBlink(mCurrentBlinkListener);
            mCurrentBlinkListener = null;
        }
        mCurrentBlinkListener = new BlinkerListener()
        {
            @Override
            public void onBlinkOn()
            {
                audioBar.setColor(AudioBarColor.GREEN);
                audioBar.setPercent(0.6);
            }

            @Override
            public void onBlinkOff()
            {
                audioBar.setPercent(0);
            }

            @Override
            public void onBlinkComplete()
            {
                refreshAudioImages();
            }
        };
        mBlinker.syncBlink(mCurrentBlinkListener, BlinkerTime.DEFAULT_BLINK_TIME);

    }

    /**
     * Unregisters from the same workspace context that initializeMember registered with.
     */
    @Override
    public void dispose()
    {
        mIncidentContext.getWorkspaceContext().removeEventListener(this);
    }

    /**
     * Each case first checks that the event concerns this row's incident net and, where relevant,
     * its endpoint; events for other incidents fall through without effect.
     */
    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event)
    {
        EdgeContext edgeContext = null;
        switch (event.getEventType())
        {
            case MemberUpdatedEvent:
                MemberUpdatedEvent updatedEvent = (MemberUpdatedEvent) event;
                IncidentMember incidentMember = updatedEvent.getIncidentMember();
                edgeContext = mIncidentContext.getWorkspaceContext().getEdgeContext();

                // An update for our own endpoint in this net can change whether we are a member,
                // so the buttons' enabled states are recomputed even when the row shows someone
                // else.
                if (StringUtils.equals(incidentMember.getIncidentNetId(), mIncidentMember.getIncidentNetId()))
                {
                    if (StringUtils.equals(incidentMember.getEndpointId(), mIncidentMember.getEndpointId()))
                    {
                        LOGGER.debug("Updating " + incidentMember.getEndpointId() + " in " + incidentMember.getIncidentNetId());
                        // The lambda captures the event's member, which updateContent then stores
                        // as the row's current member.
                        UiRunner.run(() -> updateContent(incidentMember));
                    }
                    if (edgeContext.getEndpointId().equals(incidentMember.getEndpointId()))
                    {
                        // we may have updated our buttons
                        UiRunner.run(() -> updateButtons());
                    }
                }
                break;
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedIncidentEvent = (IncidentRemovedEvent) event;
                // The incident is gone, so the row stops listening and cancels both blinks; its
                // nodes are left in place.
                if (removedIncidentEvent.getIncident().getIncidentNetId().equals(mIncidentMember.getIncidentNetId()))
                {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                    cancelAudioBlinker();
                    cancelRadioMonitorBlinker();
                }
                break;
            case AudioReceivedEvent:
                AudioReceivedEvent receivedEvent = (AudioReceivedEvent) event;
                // Audio from another endpoint in the same net cancels this row's last-talker
                // blink, so a new talker stops the old highlight.
                if (receivedEvent.getIncidentNetId().equals(mIncidentMember.getIncidentNetId()))
                {
                    if (receivedEvent.getEndpoint().getEndpointId().equals(mIncidentMember.getEndpointId()))
                    {
                        onAudioReceived(receivedEvent);
                    }
                    else
                    {
                        cancelAudioBlinker();
                    }
                }
                break;
            case AudioTransmitEvent:
                AudioTransmitEvent transmitEvent = (AudioTransmitEvent) event;
                // Transmit state is shown only on the row of this workstation's own endpoint in
                // the matching net.
                if (transmitEvent.getIncidentNetId().equals(mIncidentMember.getIncidentNetId()) &&
                        mIncidentMember.getEndpointId().equals(mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId()))
                {
                    onAudioTransmit(transmitEvent);
                }
                break;
            case VideoStartedEvent:
                VideoStartedEvent startedEvent = (VideoStartedEvent) event;
                // Video start is matched by endpoint id only, while video stop also requires the
                // incident id to match.
                if (StringUtils.equals(startedEvent.getVideoHolder().getEndpointId(), mIncidentMember.getEndpointId())) {
                    UiRunner.run(this::updateVideoIcon);
                }
                break;
            case VideoStoppedEvent:
                VideoStoppedEvent stoppedEvent = (VideoStoppedEvent) event;
                if (StringUtils.equals(stoppedEvent.getEndpointId(), mIncidentMember.getEndpointId()) &&
                        StringUtils.equals(stoppedEvent.getIncidentId(), mIncidentMember.getIncidentNetId()))
                {
                    UiRunner.run(this::updateVideoIcon);
                }
                break;
            case MemberRemovedEvent:
                // member removed
                MemberRemovedEvent memberRemovedEvent = (MemberRemovedEvent)event;
                IncidentMember temp = memberRemovedEvent.getIncidentMember();
                edgeContext = mIncidentContext.getWorkspaceContext().getEdgeContext();

                // When this row's member is removed, the controller leaves the edge context's
                // listeners and stops both blinks. When the removed endpoint is our own, the
                // buttons' enabled states are refreshed.
                if (StringUtils.equals(temp.getIncidentNetId(), mIncidentMember.getIncidentNetId()))
                {
                    // only update all if our member was removed
                    if (StringUtils.equals(temp.getEndpointId(), mIncidentMember.getEndpointId()))
                    {
                        edgeContext.removeEventListener(this);
                        cancelRadioMonitorBlinker();
                        cancelAudioBlinker();
                    }
                    if (edgeContext.getEndpointId().equals(temp.getEndpointId()))
                    {
                        // we may have removed ourselves, means we get to get new button states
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
     * Applies the same isMember rule as the add methods to the existing buttons only; it neither
     * creates nor removes any.
     */
    private void updateButtons()
    {
        if(mVideoButton != null)
        {
            // only can use the button when they are a member
            mVideoButton.setDisable(!mIncidentContext.isMember());
        }

        if(mPhoneButton != null)
        {
            mPhoneButton.setDisable(!mIncidentContext.isMember());
        }

        if(mRadioButton != null)
        {
            mRadioButton.setDisable(!mIncidentContext.isMember());
        }
    }

    /**
     * Builds a new list on each call. The seven types listed are the cases onEvent handles; any
     * other type would reach the default branch and only be logged.
     */
    @Override
    public List<EventType> getNotifyTypes()
    {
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
