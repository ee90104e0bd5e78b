/*
 * Drives one JavaFX video tile for an incident member. The tile binds a VideoView to its
 * StackPane, slides a name and expand overlay in on mouse hover, and loads an audio-control panel
 * from FXML into a holder that slides open and shut. setIncidentContext is the entry call after
 * FXML initialize: it stores the context and member, wires the audio controls and, for a non-null
 * context, registers on the workspace event bus and starts the video. Bus events then start, stop
 * or restyle the tile, with mIsPlaying keeping repeat starts from attaching twice. Frames only
 * flow once the pane has reported its first layout bounds, which a latch counted down in
 * initialize signals to a background waiter thread.
 */
package net.dalnovan.iws.ui.controllers.incident.video;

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
import net.dalnovan.iws.ui.controllers.incident.audio.AudioController;
import net.dalnovan.iws_desktop_context.backend.event.Event;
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
    private final Logger LOGGER = LogManager.getLogger(ItemVideoController.class);

    private IncidentContext mIncidentContext;
    private IncidentMember mIncidentMember;

    /**
     * Tracks hover so the delayed auto-hide queued in setIncidentContext does not retract the
     * overlay while the pointer is over the tile.
     */
    private boolean mIsMouseEntered;
    /**
     * Fixed by setIncidentContext and read on collapse and expand events: a tile created collapsed
     * starts on a collapse event and stops on an expand event, and any other tile does the
     * reverse.
     */
    private boolean mIsCollapsed;
    private boolean mIsPlaying;
    /**
     * Set only by showAudioControls and hideAudioControls; the audio button handler reads it to
     * decide which one to call.
     */
    private boolean mShowingAudioControls;
    /**
     * Has a count of one, so the first layout-bounds change releases the waiter in
     * addVideoAfterInitialPaneSize, and later count-downs do nothing.
     */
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
    /**
     * The FXML-injected value is replaced by the node loadAudioControls loads, and its height sets
     * how far hideAudioControls slides the holder.
     */
    @FXML
    private Pane audioControls;
    @FXML
    private ImageView expandVideoImageView;

    /**
     * Runs once after FXML injection, before setIncidentContext, so the latch exists before any
     * video can be attached.
     */
    @FXML
    private void initialize() {
        mReadyLatch = new CountDownLatch(1);
        // Keeps the fit box 2 px smaller than the pane in each direction, e.g. a 642x362 pane
        // gives 640x360, and preserveRatio then fits the frame inside that box.
        videoView.fitWidthProperty().bind(videoStackPane.widthProperty().subtract(2));
        videoView.fitHeightProperty().bind(videoStackPane.heightProperty().subtract(2));
        videoView.setPreserveRatio(true);

        // Any bounds change counts the latch down, but because the count is one only the first
        // change has an effect.
        videoStackPane.layoutBoundsProperty().addListener((observable, oldBounds, newBounds) -> mReadyLatch.countDown());
        videoStackPane.addEventHandler(MouseEvent.MOUSE_ENTERED, event -> showOverlay());
        videoStackPane.addEventHandler(MouseEvent.MOUSE_EXITED, event -> hideOverlay());
    }

    /**
     * Visibility and management move together so a hidden overlay takes no layout space;
     * updateIncidentColor also checks isManaged to skip restyling a hidden overlay.
     */
    public void setOverflowVisible( boolean visible ) {
        overlayHBox.setVisible( visible );
        overlayHBox.setManaged( visible );
    }

    public void setAudioControlsVisible( boolean visible ) {
        // Retracting first means the panel starts closed whenever the holder is shown again.
        hideAudioControls();
        audioControlHolder.setVisible( visible );
        audioControlHolder.setManaged( visible );
    }

    public void setOverlaySimpleVisible( boolean visible ) {
        overlayHBoxSimple.setVisible( visible );
        overlayHBoxSimple.setManaged( visible );
    }

    /**
     * Expected once per tile after FXML loading; the context may be null, in which case the audio
     * controls are still loaded but no listener is added and no video starts.
     */
    public void setIncidentContext(IncidentContext incidentContext, IncidentMember incidentMember, boolean collapsed) {
        mIncidentContext = incidentContext;
        mIncidentMember = incidentMember;
        mIsCollapsed = collapsed;

        overlayHBox.prefWidthProperty().bind(videoStackPane.widthProperty());
        // Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the overlay's maximum width equals
        // its preferred width, which follows the pane width.
        overlayHBox.setMaxWidth( Double.NEGATIVE_INFINITY );

        setOverlaySimpleVisible( false );
        overlayHBoxSimple.minHeight(8);

        try {
            // Must come after the fields are set, because loadAudioControls hands mIncidentContext
            // to the audio controller.
            loadAudioControls();

            // The holder stays hidden and unmanaged until setAudioControlsVisible(true) is called.
            audioControlHolder.setManaged(false);
            audioControlHolder.setVisible(false);

            audioControlHolder.setOpacity(0.66);

            audioControlButton.textProperty().bind( I18N.createStringBinding( "button_tx" ) );

            // Slides the panel down by its own height so it starts closed and the button icon
            // shows the collapsed state.
            UiRunner.run(this::hideAudioControls);

            audioControlButton.setOnAction(actionEvent -> {
                if (mShowingAudioControls) {
                    hideAudioControls();
                } else {
                    showAudioControls();
                }
            });
        } catch (IOException e) {
            // On a load failure the remaining audio wiring is skipped, but registration and video
            // start below still run.
            LOGGER.error("Unable to load audio controls", e);
        }

        if ( mIncidentContext != null ) {
            mIncidentContext.getWorkspaceContext().addEventLisntener(this);
            startVideo();
        }

        // Shows the overlay at first and retracts it after the delay of 1000 given to
        // UiRunner.runLater, unless the pointer entered the tile meanwhile.
        UiRunner.runLater(() -> {
            if ( !mIsMouseEntered ) {
                hideOverlay();
            }
        }, 1000);

    }

    public IncidentMember getIncidentMember() {
        return mIncidentMember;
    }

    private void startVideo() {
        // mIsPlaying is set before the holder checks, so a missing holder still leaves it true.
        // Later calls then do nothing until shutdownVideo clears it; a hidden holder clears it.
        if ( !mIsPlaying) {
            mIsPlaying = true;

            // Looks up the holder by endpoint id; a missing holder or player only logs a warning,
            // and the label, button and colours are still set up below.
            VideoHolder videoHolder = mIncidentContext.getVideoManager().getVideoHolder(mIncidentMember.getEndpointId());
            if (videoHolder != null && videoHolder.getVideoPlayer() != null) {
                if (!videoHolder.isShowing()) {
                    LOGGER.debug("Video holder is not showing on play requested, returning:" + videoHolder.getEndpointId());
                    mIsPlaying = false;
                    return;
                }
                videoHolder.markConsumed();
                // Attaching is deferred until the pane has a size, so it happens off this thread.
                addVideoAfterInitialPaneSize(videoHolder);
            } else {
                LOGGER.warn("Video holder was '" + videoHolder + "' for " + mIncidentMember.getName() + " - if not 'null' the player was!");
            }

            // Produces "agency: name", and the tooltip repeats it for labels too narrow to show it
            // whole.
            String videoName = mIncidentMember.getAgency() + ": " + mIncidentMember.getName();
            videoEndpointNameLabel.setText(videoName);
            videoEndpointNameLabel.setTooltip(new Tooltip(videoName));

            // Each click re-reads the holder, so the action follows its current state, and a click
            // does nothing once the holder is gone.
            expandVideoButton.setOnAction(actionEvent -> {
                LOGGER.debug("Expand/Collapse video button is clicked on " + mIncidentMember.getIncidentNetId());
                VideoHolder vh = mIncidentContext.getVideoManager().getVideoHolder(mIncidentMember.getEndpointId());
                if (vh != null) {
                    if (VideoHolder.State.COLLAPSED.equals(vh.getState())) {
                        mIncidentContext.getVideoManager().expandVideo(mIncidentMember);
                    } else {
                        mIncidentContext.getVideoManager().collapseVideo(mIncidentMember);
                    }
                }
            });

            // force=true restyles both overlays even when they are unmanaged, and also refreshes
            // the expand icon.
            updateIncidentColor(mIncidentContext.getIncidentColor(), true);
        }
    }

    /**
     * Waits on a new thread so the caller is not blocked for up to 60 seconds; on timeout or
     * interrupt the view never receives frames from this holder.
     */
    private void addVideoAfterInitialPaneSize(final VideoHolder videoHolder) {
        new Thread(() -> {
            boolean success = false;
            try {
                // Returns at once if the pane already has bounds, and returns false only when the
                // 60 seconds elapse first.
                success = mReadyLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOGGER.info("Interrupted waiting for initial pane size");
            }
            if (success) {
                // The paint listener is added from the waiter thread, not from the thread that
                // called startVideo.
                videoHolder.getVideoPlayer().addVideoPaintListener(videoView);
            } else {
                LOGGER.warn("[WARNING] Was unable to get initial pane size");
            }
        }, "VideoWaitForInitialSize").start();
    }

    /**
     * Picks one of four icons: a collapsed holder shows an expand icon and any other state a
     * collapse icon, with the dark or light variant chosen by ColorUtil.useDark on the incident
     * colour. It returns silently when the context, member or holder is missing.
     */
    private void updateButtonState() {
        if ( mIncidentContext == null || mIncidentMember == null) {
            return;
        }

        final VideoHolder vh = mIncidentContext.getVideoManager().getVideoHolder(mIncidentMember.getEndpointId());
        if ( vh == null ) {
            return;
        }

        if ( VideoHolder.State.COLLAPSED.equals( vh.getState() ) ) {
            if ( ColorUtil.useDark( mIncidentContext.getIncidentColor() ) ) {
                expandVideoImageView.setImage( new Image( "/images/button/video_expand_dark.png" ) );

            } else {
                expandVideoImageView.setImage( new Image( "/images/button/video_expand_light.png" ) );
            }
        } else {
            if ( ColorUtil.useDark( mIncidentContext.getIncidentColor() ) ) {
                expandVideoImageView.setImage( new Image( "/images/button/video_collapse_dark.png" ) );

            } else {
                expandVideoImageView.setImage( new Image( "/images/button/video_collapse_light.png" ) );
            }
        }

    }

    /**
     * Builds rgba styles from the incident colour, e.g. (200, 30, 30) gives rgba(200, 30, 30, 0.5)
     * for the hover overlay and alpha 1 for the simple overlay and audio button. Without force, an
     * unmanaged overlay keeps its old style, but the text colours are always updated.
     */
    private void updateIncidentColor(IncidentColor incidentColor, boolean force) {
        if ( force || overlayHBox.isManaged() ) {
            String bgColorStyle0 = "-fx-background-color: rgba(" + incidentColor.getRed() + ", " + incidentColor.getGreen() + ", " + incidentColor.getBlue() + ", 0.5)";
            overlayHBox.setStyle(bgColorStyle0);
        }

        // Ends in a semicolon so the text-fill rule can be appended for the audio button.
        String bgColorStyle1 = "-fx-background-color: rgba(" + incidentColor.getRed() + ", " + incidentColor.getGreen() + ", " + incidentColor.getBlue() + ", 1);";
        if ( force || overlayHBoxSimple.isManaged() ) {
            overlayHBoxSimple.setStyle(bgColorStyle1);
        }

        String txtColorStyle = ColorUtil.generateTextStyle( Color.rgb( incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue() ) );
        audioControlButton.setStyle( bgColorStyle1 + " -fx-text-fill: " + txtColorStyle );
        videoEndpointNameLabel.setStyle("-fx-text-fill: " + txtColorStyle );

        updateButtonState();
    }

    /**
     * Caching with the SPEED hint lets the slide animate a bitmap rather than re-render the
     * overlay each frame.
     */
    private void showOverlay() {
        mIsMouseEntered = true;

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
        // Moves the overlay up by its own height at call time, e.g. 30 px high gives translateY
        // -30; a zero height before layout leaves it in place.
        hideTransition.setToY(-overlayHBox.getHeight());
        hideTransition.play();
    }

    private void showAudioControls() {
        mShowingAudioControls = true;

        // The icon swaps with each call, so it always reflects the panel's current state.
        audioControlButtonLabelIcon.setGraphic(new ImageView( new Image( getClass().getResourceAsStream("/images/button/expand-dark.png") ) ));

        TranslateTransition showTransition = new TranslateTransition(new Duration(350), audioControlHolder);
        showTransition.setToY(0);
        showTransition.play();
    }

    private void hideAudioControls() {
        mShowingAudioControls = false;

        audioControlButtonLabelIcon.setGraphic(new ImageView( new Image( getClass().getResourceAsStream("/images/button/collapse-dark.png") ) ));

        TranslateTransition hideTransition = new TranslateTransition(new Duration(350), audioControlHolder);
        // Slides the holder down by the panel height plus one pixel, e.g. a 120 px panel moves to
        // translateY 121.
        hideTransition.setToY(audioControls.getHeight() + 1);
        hideTransition.play();
    }

    /**
     * Requires a non-null context. The view stops taking the player's frames, and clearing
     * mIsPlaying lets a later startVideo run again.
     */
    public void shutdownVideo() {
        LOGGER.debug("Shutting down video");

        // Removing the listener here means that after any stop, collapse or expand that leads
        // here, this tile gets no more bus events unless setIncidentContext registers it again.
        mIncidentContext.getWorkspaceContext().removeEventListener(this);

        VideoHolder videoHolder = mIncidentContext.getVideoManager().getVideoHolder(mIncidentMember.getEndpointId());
        if (videoHolder != null && videoHolder.getVideoPlayer() != null) {
            videoHolder.getVideoPlayer().removeVideoPaintListener(videoView);
        }

        // Clears the last painted frame so the tile does not keep showing a stale image.
        videoView.setImage(null);
        mIsPlaying = false;
    }

    /**
     * Loads a fresh audio panel, keeps its controller, passes it the current context (which may be
     * null) and adds the panel to the holder.
     */
    private void loadAudioControls() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/audio/incident_audio.fxml"));
        audioControls = loader.load();
        mAudioController = loader.getController();
        mAudioController.setIncidentContext(mIncidentContext);
        audioControlHolder.getChildren().add(audioControls);
    }

    @Override
    public void onEvent(Event e) {
        switch ( e.getEventType() ) {
            case VideoStoppedEvent:
                VideoStoppedEvent videoStoppedEvent = (VideoStoppedEvent)e;

                // A stop must match both incident and endpoint, whereas a start below matches the
                // endpoint id alone, using Objects.equals so null ids compare without throwing.
                if ( videoStoppedEvent.getIncidentId().equals( mIncidentMember.getIncidentNetId() ) &&
                        videoStoppedEvent.getEndpointId().equals( mIncidentMember.getEndpointId() ) ) {
                    shutdownVideo();
                }
                break;

            case VideoStartedEvent:
                VideoStartedEvent videoStartedEvent = (VideoStartedEvent)e;

                if ( Objects.equals( videoStartedEvent.getVideoHolder().getEndpointId(), mIncidentMember.getEndpointId() ) ) {
                    UiRunner.run(this::startVideo);
                }
                break;

            case IncidentRemovedEvent:
                IncidentRemovedEvent incidentRemovedEvent = (IncidentRemovedEvent)e;
                // Removal only deregisters the listener; the video itself is not shut down here.
                if ( incidentRemovedEvent.getIncident().getIncidentNetId().equals( mIncidentMember.getIncidentNetId() ) ) {
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;

            case VideoCollapseEvent:
                VideoCollapseEvent videoCollapseEvent = (VideoCollapseEvent)e;
                // Refreshes the icon first, then uses mIsCollapsed to decide whether this tile
                // takes over or releases the video.
                if ( videoCollapseEvent.getMember().equals( mIncidentMember ) ) {
                    UiRunner.run(() -> {
                        updateButtonState();
                        if ( mIsCollapsed ) {
                            startVideo();
                        } else {
                            shutdownVideo();
                        }
                    });
                }
                break;

            case VideoExpandEvent:
                VideoExpandedEvent videoExpandedEvent = (VideoExpandedEvent)e;
                if ( videoExpandedEvent.getMember().equals( mIncidentMember ) ) {
                    UiRunner.run(() -> {
                        updateButtonState();
                        if ( mIsCollapsed ) {
                            shutdownVideo();
                        } else {
                            startVideo();
                        }
                    });
                }
                break;

            case IncidentColorChange:
                IncidentColorChangeEvent incidentColorChangeEvent = (IncidentColorChangeEvent)e;
                // Unlike the other cases this one checks for a null member before comparing ids.
                if ( mIncidentMember != null && incidentColorChangeEvent.getIncidentNetId().equals( mIncidentMember.getIncidentNetId() ) ) {
                    LOGGER.debug( "Updating video incident color for " + incidentColorChangeEvent.getIncidentNetId() );
                    UiRunner.run(() -> updateIncidentColor( incidentColorChangeEvent.getIncidentColor(), false ));
                }
                break;

            default:
                // Reached only for event types that getNotifyTypes does not list, if such an event
                // is still delivered.
                LOGGER.debug("Unhandled event " + e.getEventType());
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // Builds a new list on each call; its six types match the six handled cases in onEvent, so
        // a new case needs a type added here too.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add( EventType.VideoStoppedEvent );
        eventTypes.add( EventType.VideoStartedEvent );
        eventTypes.add( EventType.IncidentRemovedEvent );
        eventTypes.add( EventType.VideoCollapseEvent );
        eventTypes.add( EventType.VideoExpandEvent );
        eventTypes.add( EventType.IncidentColorChange );
        return eventTypes;
    }
}
