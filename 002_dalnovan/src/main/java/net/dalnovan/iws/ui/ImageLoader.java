package net.dalnovan.iws.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.transform.Transform;

import javax.imageio.ImageIO;

import net.dalnovan.iws.ui.controllers.drag.EndpointDragController;
import net.dalnovan.iws.ui.controllers.drag.NavigationDragController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ImageLoader {

    private static final Logger logger = LogManager.getLogger(ImageLoader.class);

    private ImageLoader() { }

    /**
     * Load the endpoint source card icon by the resource URI.
     *
     * @param imageUri The endpoint source card URI.
     * @return A JavaFX Image object.
     */
    public static Image loadIcon(String imageUri) {
        // Stays null only if both the requested icon and the default icon fail to load.
        Image img = null;

        try {
            // Both toIconUrl and the Image constructor report failure as IllegalArgumentException,
            // so an unparsable URI, a non-res scheme (empty path) or a missing resource all fall
            // through to the default icon.
            img = new Image(toIconUrl(imageUri));
        } catch (IllegalArgumentException iae) {
            try {
                img = new Image(toIconUrl("res://iws000"));
            } catch (IllegalArgumentException iae0) {
                logger.error("Unable to load DEFAULT endpoint icon!", iae0);
            }
        }

        return img;
    }

    /**
     * Convert a resource URI into a resource path string.
     *
     * @param imageUri The resource URI (e.g. res://iws123)
     * @return The resource path (e.g. /images/ep_icons/iws123.png)
     */
    private static String toIconUrl(String imageUri) {
        StringBuilder sb = new StringBuilder();
        try {
            URI uri = new URI(imageUri);
            // Any other scheme leaves the builder empty, so an empty string is returned.
            if (uri.getScheme().equals("res")) {
                sb.append("/images/ep_icons")
                        .append("/")
                        .append(uri.getHost())
                        .append(".png");
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("Unable to load icon for: " + imageUri, ex);
        }
        return sb.toString();
    }
    
    /**
     * The getters below return fixed classpath paths and load nothing themselves.
     */
    public static String endpointInsecureIconPath() {
        return "/images/ep/endpoint_insecure_red.png";
    }
    
    public static String audioMutedIconPath() {
        return "/images/incident/audio_muted.png";
    }

    public static String audioUnmutedIconPath() {
        return "/images/incident/audio_unmuted.png";
    }

    public static String audioMuteIconPath() {
        return "/images/audio/audio_mute.png";
    }

    public static String audioFullIconPath() {
        return "/images/audio/audio_full.png";
    }

    public static String audioHalfIconPath() {
        return "/images/audio/audio_half.png";
    }

    public static String audioLowIconPath() {
        return "/images/audio/audio_low.png";
    }

    public static String inviteRejectIconPath() {
        return "/images/button/invite_reject.png";
    }

    public static String inviteAcceptIconPath() {
        return "/images/button/invite_accept.png";
    }

    public static String inviteCallbackIconPath() {
        return "/images/button/invite_callback.png";
    }

    public static String membersExpandBarIconPath() {
        return "/images/expand_bars/eb_members_white.png";
    }

    public static String videosExpandBarIconPath() {
        return "/images/expand_bars/eb_videos_white.png";
    }

    public static String textsExpandBarIconPath() {
        return "/images/expand_bars/eb_texts_white.png";
    }

    public static String filesExpandBarIconPath() {
        return "/images/expand_bars/eb_files_white.png";
    }

    /**
     * Returns an image that can be used as the drag image for a drag and drop operation.
     *
     * @param endpoint the endpoint to show in the drag image.
     * @param userId the second value passed to the drag controller.
     * @return an image to be used as a drag image.
     */
    public static Image endpointDragImage(String endpoint, String userId) {
        FXMLLoader sourceTileLoader = new FXMLLoader();
        sourceTileLoader.setLocation(ImageLoader.class.getResource("/layout/drag_n_drop/endpoint_drag.fxml"));
        Parent dragContainer = null;
        // If the FXML fails to load, dragContainer stays null and renderSnapshot returns null.
        try {
            dragContainer = sourceTileLoader.load();
            EndpointDragController edc = (EndpointDragController) sourceTileLoader.getController();
            // The controller is populated after load so its content is in place before the
            // snapshot is taken.
            edc.setEndpoint(endpoint, userId);
        } catch (IOException ioe) {
            logger.error("Unable to load Endpoint drag image!", ioe);
        }
        return renderSnapshot(dragContainer);
    }

    public static Image navigationDragImage(String content) {
        FXMLLoader sourceTileLoader = new FXMLLoader();
        sourceTileLoader.setLocation(ImageLoader.class.getResource("/layout/drag_n_drop/navigation_drag.fxml"));
        Parent dragContainer = null;
        try {
            dragContainer = sourceTileLoader.load();
            NavigationDragController ndc = (NavigationDragController) sourceTileLoader.getController();
            ndc.setContent(content);
        } catch (IOException ioe) {
            logger.error("Unable to load drag image!", ioe);
        }
        return renderSnapshot(dragContainer);
    }

    /**
     * Returns null for a null parent. If PNG encoding fails, the full four-times-scale snapshot is
     * returned instead of the reduced image.
     */
    private static Image renderSnapshot(Parent parent) {
        final Image image;
        if (parent != null) {
            SnapshotParameters snapParms = new SnapshotParameters();
            snapParms.setFill(Color.TRANSPARENT);
            // Attaching the parent to a scene lets its styles and layout apply before the snapshot
            // is taken.
            Scene scene = new Scene(parent);
            // render at 4x scale; the image is reduced back to normal size below
            snapParms.setTransform(Transform.scale(4,4));
            image = parent.snapshot(snapParms, null);

            // re-encode the snapshot as PNG and reload it at 1/4 of its size with smoothing
            BufferedImage bufferedImage = SwingFXUtils.fromFXImage(image, null);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                ImageIO.write(bufferedImage,"png", os);
                byte[] buf = os.toByteArray();
                ByteArrayInputStream in = new ByteArrayInputStream(buf);
                double rate = 4.0;
                // A 100x30 node is captured at 400x120 and reloaded at 100x30. Preserving the
                // ratio and smoothing on reload gives softer edges than a direct 1x snapshot.
                return new Image(in, image.getWidth()/rate, image.getHeight()/rate, true, true);
            } catch (IOException ex) {
                logger.error("Unable to create new image", ex);
            }
        } else {
            image = null;
        }
        return image;
    }
}
