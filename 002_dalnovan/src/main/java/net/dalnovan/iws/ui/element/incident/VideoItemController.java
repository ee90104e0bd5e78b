/*
 * Controls one video tile for a collaboration, with a sliding top overlay, an audio-control
 * drawer, a loading spinner and an expand or collapse button. The FXML loader calls initialize
 * during create, which registers the controller with the ApplicationContext for @Subscribe events.
 * create then calls setup, which wires the overlay, audio controls, label and colors. Frames
 * arrive through VideoFrameDispatcher: each pulse, onRender copies the latest frame of the
 * renderer matching mCallUri into a WritableImage shown in the ImageView. dispose undoes the
 * context, audio and dispatcher registrations.
 */
package net.dalnovan.iws.ui.element.incident;

import java.io.IOException;
import java.nio.ByteBuffer;

import javafx.animation.TranslateTransition;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.CacheHint;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import net.dalnovan.client.pjsipwrapper.event.CallStatusEvent;
import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.video.VideoDialogEvent;
import net.dalnovan.iws.video.VideoFrameRenderer;
import net.dalnovan.iws.events.ColorChangeEvent;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws.ui.element.incident.audio.AudioController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class VideoItemController implements ExpandBarContentController, FrameRenderer {

    private static final Logger LOGGER = LogManager.getLogger(VideoItemController.class);
    /**
     * Frames are read as premultiplied BGRA bytes, four bytes per pixel.
     */
    private static final PixelFormat<ByteBuffer> FORMAT = PixelFormat.getByteBgraPreInstance();

    private ApplicationContext mContext;
    private Collaboration mCollaboration;
    private boolean mIsMouseEntered;
    private boolean mIsCollapsed;
    private boolean mShowingAudioControls;
    private Pair2<Parent, AudioController> mAudioWidget;
    /**
     * Stays -1 until setRenderId is called. onVideoFrameStopped compares it with each event's
     * render id.
     */
    private int mRenderId = -1;
    private String mCallUri;

    /**
     * Reused across frames and replaced only when the renderer's frame size changes.
     */
    private WritableImage mWritableImage;

    @FXML
    private StackPane videoStackPane;
    @FXML
    private ImageView videoPane;
    @FXML
    private HBox overlayHBox;
    @FXML
    private HBox overlayHBoxSimple;
    @FXML
    private Label audioControlButtonLabelIcon;
    @FXML
    private Button expandVideoButton;
    @FXML
    private ImageView expandVideoImageView;
    @FXML
    private Label videoEndpointNameLabel;
    @FXML
    private Pane audioControlHolder;
    @FXML
    private Button audioControlButton;
    @FXML
    private ProgressIndicator progressSpinner;

    public static Pair2<StackPane, VideoItemController> create(Collaboration collaboration, boolean isCollapsed)
            throws IOException {
        final FXMLLoader loader = new FXMLLoader(VideoItemController.class.getResource("/layout/incident/video_playback_view.fxml"));
        final StackPane pane = loader.load();
        final VideoItemController controller = loader.getController();
        // initialize has already run inside loader.load(), so mContext is set before setup uses
        // it.
        controller.setup(collaboration, isCollapsed);
        return new Pair2<>(pane, controller);
    }

    @Override
    public void dispose() {
        mContext.unregister(this);
        mAudioWidget.getSecond().dispose();
        VideoFrameDispatcher.unregister(this);
    }

    @Override
    public void setDisabled(boolean disable) {
    }

    @FXML
    private void initialize() {
        mContext = ApplicationContext.getInstance();
        mContext.register(this);

        videoPane.setSmooth(false);
        // The 2-pixel margin keeps the scaled video slightly inside the stack pane.
        videoPane.fitWidthProperty().bind(videoStackPane.widthProperty().subtract(2));
        videoPane.fitHeightProperty().bind(videoStackPane.heightProperty().subtract(2));
        videoPane.setPreserveRatio(true);

        // Registration happens on every layout-bounds change, but register ignores an
        // already-listed controller, so repeated resizes add it only once.
        videoStackPane.layoutBoundsProperty().addListener((ob, o, n) -> {
            VideoFrameDispatcher.register(this);
        });

        videoStackPane.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> showOverlay());
        videoStackPane.addEventHandler(MouseEvent.MOUSE_EXITED, e -> hideOverlay());
    }

    private void setup(Collaboration collaboration,
                       boolean isCollapsed) {
        mCollaboration = collaboration;
        mIsCollapsed = isCollapsed;

        overlayHBox.prefWidthProperty().bind(videoStackPane.widthProperty());
        // In JavaFX, Double.NEGATIVE_INFINITY is USE_PREF_SIZE, so the maximum width follows the
        // pref width bound just above.
        overlayHBox.setMaxWidth(Double.NEGATIVE_INFINITY);
        setOverlaySimpleVisible(false);

        overlayHBoxSimple.minHeight(8D);

        // Setup audio controls
        try {
            loadAudioControls();
            // The holder is unmanaged and invisible, so it takes no layout space until
            // setAudioControlsVisible shows it.
            audioControlHolder.setManaged(false);
            audioControlHolder.setVisible(false);
            audioControlHolder.setOpacity(0.66D);
            audioControlButton.textProperty().bind(LocaleManager.bindMessage("button_tx"));
            // Hide audio controls after we initially load
            FxUtils.runLater(this::hideAudioControls);
            audioControlButton.setOnAction(e -> {
                if (mShowingAudioControls) {
                    hideAudioControls();
                } else {
                    showAudioControls();
                }
            });
        } catch (IOException e) {
            LOGGER.error("Unable to load audio controls", e);
        }

        // The overlay stays visible briefly after setup and then slides away, unless the mouse has
        // entered the tile meanwhile.
        FxUtils.runDelayed(() -> {
            if (!mIsMouseEntered) {
                hideOverlay();
            }
        }, 1000);

        videoEndpointNameLabel.setText(mCollaboration.getLabel());
        // The tooltip shows the full label when the label itself is cut short.
        videoEndpointNameLabel.setTooltip(new Tooltip(mCollaboration.getLabel()));

        final RgbColor state = mContext.getCollaborationState(mCollaboration.getUuid());
        // forceRefresh styles both overlays even while they are unmanaged, so they have the right
        // color when first shown.
        updateIncidentColor(state, true);
        // The request carries the opposite of mIsCollapsed, which is set only in setup, along with
        // the current render id and call URI.
        expandVideoButton.setOnAction(event ->
                mContext.getPresenceManager().setVideoCollapsed(mCollaboration, mRenderId, mCallUri, !mIsCollapsed));
    }

    public Collaboration getCollaboration() {
        return mCollaboration;
    }

    public int getRenderId() {
        return mRenderId;
    }

    public void setRenderId(final String callUri, final int renderId) {
        mCallUri = callUri;
        mRenderId = renderId;
    }

    public String getCallUri() {
        return mCallUri;
    }

    public void setOverflowVisible(boolean visible) {
        // Visibility and managed move together so a hidden overlay also gives up its layout space.
        overlayHBox.setVisible(visible);
        overlayHBox.setManaged(visible);
    }

    public void setAudioControlsVisible(boolean visible) {
        // Resetting to the slid-down state first means the drawer always appears collapsed when
        // made visible.
        hideAudioControls();
        audioControlHolder.setVisible(visible);
        audioControlHolder.setManaged(visible);
    }

    public void setOverlaySimpleVisible(boolean visible) {
        overlayHBoxSimple.setVisible(visible);
        overlayHBoxSimple.setManaged(visible);
    }

    private void updateButtonState() {
        // A collapsed tile offers the expand icon and an expanded one the collapse icon. A light
        // incident color gets the dark variant and a dark color the light one, for contrast. The
        // color is read from the context, not from the argument of updateIncidentColor.
        if (mIsCollapsed) {
            if (ColorStyles.isLight(mContext.getIncidentColor(mCollaboration))) {
                expandVideoImageView.setImage(new Image("/images/button/video_expand_dark.png"));
            } else {
                expandVideoImageView.setImage(new Image("/images/button/video_expand_light.png"));
            }
        } else {
            if (ColorStyles.isLight(mContext.getIncidentColor(mCollaboration))) {
                expandVideoImageView.setImage(new Image("/images/button/video_collapse_dark.png"));
            } else {
                expandVideoImageView.setImage(new Image("/images/button/video_collapse_light.png"));
            }
        }
    }

    private void updateIncidentColor(RgbColor incidentColor, boolean forceRefresh) {
        // Without forceRefresh, unmanaged overlays are skipped. For example, color (200, 30, 30)
        // gives "rgba(200, 30, 30, 0.5)" for the main overlay and alpha 1 for the simple one.
        if (forceRefresh || (overlayHBox.isManaged())) {
            final String styleColor =
                    "-fx-background-color: rgba(" + incidentColor.getRed() + ", " + incidentColor.getGreen() + ", " + incidentColor.getBlue() + ", 0.5)";
            overlayHBox.setStyle(styleColor);
        }

        // The trailing semicolon lets the text-fill rule be appended after it for the audio button
        // below.
        final String overlaySimpleStyleColor =
                "-fx-background-color: rgba(" + incidentColor.getRed() + ", " + incidentColor.getGreen() + ", " + incidentColor.getBlue() + ", 1);";
        if (forceRefresh || (overlayHBoxSimple.isManaged())) {
            overlayHBoxSimple.setStyle(overlaySimpleStyleColor);
        }

        final Color color = Color.rgb(incidentColor.getRed(), incidentColor.getGreen(), incidentColor.getBlue());
        final String textColor = ColorStyles.contrastTextColor(color);
        audioControlButton.setStyle(overlaySimpleStyleColor + " -fx-text-fill: " + textColor);

        updateButtonState();
    }

    private void showOverlay() {
        mIsMouseEntered = true;
        // Caching with the SPEED hint lets the slide animation move a cached bitmap.
        overlayHBox.setCache(true);
        overlayHBox.setCacheHint(CacheHint.SPEED);

        final TranslateTransition translate = new TranslateTransition(new Duration(350), overlayHBox);
        translate.setToY(0);
        translate.play();
    }

    private void hideOverlay() {
        // This flag is what the delayed hide in setup checks before hiding.
        mIsMouseEntered = false;
        overlayHBox.setCache(true);
        overlayHBox.setCacheHint(CacheHint.SPEED);

        final TranslateTransition translate = new TranslateTransition(new Duration(350), overlayHBox);
        // A negative Y of the overlay's own height moves it fully above its resting position, and
        // showOverlay brings it back to 0.
        translate.setToY(-overlayHBox.getHeight());
        translate.play();
    }

    private void showAudioControls() {
        mShowingAudioControls = true;
        audioControlButtonLabelIcon.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/images/button/expand-dark.png"))));
        final TranslateTransition translate = new TranslateTransition(new Duration(350), audioControlHolder);
        translate.setToY(0);
        translate.play();
    }

    private void hideAudioControls() {
        mShowingAudioControls = false;
        audioControlButtonLabelIcon.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/images/button/collapse-dark.png"))));
        final TranslateTransition translate = new TranslateTransition(new Duration(350), audioControlHolder);
        // The drawer slides down by the audio widget's height. The cast requires AudioController's
        // root to be a Pane and would throw a ClassCastException otherwise.
        translate.setToY(((Pane) mAudioWidget.getFirst()).getHeight());
        translate.play();
    }

    private void loadAudioControls() throws IOException {
        mAudioWidget = AudioController.create(mCollaboration);
        audioControlHolder.getChildren().add(mAudioWidget.getFirst());
    }

    @Override
    public void onRender() {
        // With no renderer for mCallUri, this pulse draws nothing and the last image stays on
        // screen.
        final VideoFrameRenderer renderer = mContext.getPresenceManager().findRenderer(mCallUri).orElse(null);
        if (renderer == null) {
            return;
        }

        final int width = renderer.getWidth();
        final int height = renderer.getHeight();
        // The image is reallocated only when the size changes, for example from 640x360 to
        // 1280x720, and is reinstalled in the view.
        if (mWritableImage == null ||
                mWritableImage.getHeight() != height ||
                mWritableImage.getWidth() != width) {
            mWritableImage = new WritableImage(width, height);
            videoPane.setImage(mWritableImage);
        }
        if (renderer.isFrameReady()) {
            // The row stride is width << 2 bytes, four per BGRA pixel. For example, a 640-pixel
            // row is 2560 bytes.
            mWritableImage.getPixelWriter()
                    .setPixels(0, 0, width, height, FORMAT, renderer.getFrame(), 0, width << 2);
            // Resetting the ready flag stops the same frame from being copied again on the next
            // pulse.
            renderer.resetFrame();
        }
    }

    @Subscribe
    public void onVideoFrameStopped(VideoDialogEvent event) {
        // Only the event for this tile's render id clears the image. Unregistering from the
        // context then stops further event delivery to this tile.
        if (event.getRenderId() != mRenderId) {
            return;
        }
        videoPane.setImage(null);
        mContext.unregister(this);
    }

    @Subscribe
    public void onVideoCallState(CallStatusEvent event) {
        // Events for other calls are ignored, including all events that arrive before setRenderId
        // sets mCallUri.
        if (!event.getRemoteUri().equals(mCallUri)) {
            return;
        }
        FxUtils.runLater(() -> {
            // CONNECTED hides the spinner and ERROR leaves it as it is. Every other status shows
            // it, since the call is still in progress.
            if (event.getStatus() == CallStatus.CONNECTED) {
                progressSpinner.setVisible(false);
                progressSpinner.setManaged(false);
            } else if (event.getStatus() != CallStatus.ERROR) {
                progressSpinner.setVisible(true);
                progressSpinner.setManaged(true);
            }
        });
    }

    @Subscribe
    public void onIncidentColorChange(ColorChangeEvent event) {
        // Tiles are matched by collaboration UUID, and the refresh is forced so hidden overlays
        // are restyled as well.
        if (!event.getCollaboration().getUuid().equals(mCollaboration.getUuid())) {
            return;
        }
        updateIncidentColor(event.getColor(), true);
    }

}
