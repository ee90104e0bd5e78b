/*
 * Static helpers that turn icon requests into classpath resource paths or JavaFX Images. Endpoint
 * icons are built from a type prefix and a zero-padded index, with a fixed fallback icon when the
 * first path fails. Most other getters return fixed resource paths for the caller to load. Drag
 * images load an FXML layout, fill its controller and render the node through createSnapshot,
 * which gives null when the layout could not be loaded.
 */
package net.dalnovan.iws.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.transform.Transform;

import javax.imageio.ImageIO;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragController;
import net.dalnovan.iws.ui.controllers.drag.NavigationDragController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Icon Loader
 */
public final class IconLoader {

    private static Logger LOGGER = LogManager.getLogger(IconLoader.class);

    private IconLoader() {
        // Private constructor to prevent instantiation.
    }

    /**
     * Tries the requested icon first. The Image constructor throws IllegalArgumentException when
     * the path cannot be resolved, so a missing index falls back to index 53 for CHAN endpoints
     * and 0 for every other type. Null is returned only after that fallback also fails and has
     * been logged.
     */
    public static Image getEndpointIcon(Endpoint.Type epType, String iconIndex) {
        Image icon;
        try {
            icon = new Image(getEndpointIconPath(epType, iconIndex));
        } catch (IllegalArgumentException e) {
            try {
                icon = new Image(getEndpointIconPath(epType, epType == Endpoint.Type.CHAN ? "53" : "0"));
            } catch (IllegalArgumentException ex) {
                LOGGER.error("Unable to load DEFAULT endpoint icon!", ex);
                icon = null;
            }
        }
        return icon;
    }

    /**
     * Builds /images/ep_icons/<prefix><index>.png, with prefix rnic for CHAN and iws for IWS and
     * any other type; IWS with index "7" gives /images/ep_icons/iws007.png, and CHAN with "53"
     * gives rnic053.png.
     */
    private static String getEndpointIconPath(Endpoint.Type epType, String iconIndex) {
        StringBuilder builder = new StringBuilder("/images/ep_icons/");
        switch (epType) {
            case IWS:
                builder.append("iws");
                break;
            case CHAN:
                builder.append("rnic");
                break;
            default:
                LOGGER.warn("No icon type specified! using iws");
                builder.append("iws");
        }
        builder.append(padLeft(iconIndex));
        builder.append(".png");
        return builder.toString();
    }

    public static String getEndpointSecureIcon() {
        return "/images/ep/endpoint_secure.png";
    }

    public static String getEndpointInsecureRed() {
        return "/images/ep/endpoint_insecure_red.png";
    }

    public static String getTalkgroupCapableIcon() {
        return "/images/ep/talkgroup_capable.png";
    }

    public static String getTalkgroupCapableIconDark() {
        return "/images/ep/talkgroup_capable_dark.png";
    }

    public static String getMapCapableIcon() {
        return "/images/ep/map_capable.png";
    }

    public static String getSmallAudioGray() {return "/images/ep/audio_sm_gray.gif";}

    public static String getSmallAudioGreen() {return "/images/ep/audio_sm_green.gif";}

    public static String getSmallAudioRed() {return "/images/ep/audio_sm_red.gif";}

    public static String getLargeAudioGray() {return "/images/incident/audio_lggray.gif";}

    public static String getLargeAudioGreen() {return "/images/incident/audio_lggreen.gif";}

    public static String getLargeAudioRed() {return "/images/incident/audio_lgred.gif";}

    public static String getLargeAudioOrange() {return "/images/incident/audio_lgorange.gif";}

    public static String getMuteIcon() {return "/images/incident/audio_muted.png";}

    public static String getUnmutedIcon() {return "/images/incident/audio_unmuted.png";}

    public static String getRadioMonitor () {return  "/images/member/radio_monitor.png";}

    public static String getAudioMute () {return "/images/audio/audio_mute.png";}

    public static String getAudioFull () {return "/images/audio/audio_full.png";}

    public static String getAudioHalf () {return "/images/audio/audio_half.png";}

    public static String getAudioLow () {return "/images/audio/audio_low.png";}

    public static String getInviteReject() {return "/images/button/invite_reject.png";}

    public static String getInviteAccept() {return "/images/button/invite_accept.png";}

    public static String getInviteCallback() {return "/images/button/invite_callback.png";}

    public static String getInviteDelete() {return "/images/button/invite_delete.png";}

    public static String getMembersWhite() {return "/images/expand_bars/eb_members_white.png";}

    public static String getVideosWhite() {return "/images/expand_bars/eb_videos_white.png";}

    public static String getMessagesWhite() {return "/images/expand_bars/eb_texts_white.png";}

    public static String getFilesWhite() {return "/images/expand_bars/eb_files_white.png";}

    /**
     * Right-aligns the value in a three-character field and turns every space into '0', so "7"
     * becomes "007" and "53" becomes "053". Values of three or more characters keep their length,
     * any space inside the value also becomes '0', and null formats as "null".
     */
    private static String padLeft(String s) {
        return String.format("%3s", s).replace(' ', '0');
    }

    /**
     * The FXML must be loaded before getController is called, because the controller is created
     * during load; if loading fails the node stays null and the result is null.
     */
    public static Image createEndpointDrag(IncidentMember incidentMember) {
        FXMLLoader loader = new FXMLLoader(IconLoader.class.getResource("/layout/drag_n_drop/endpoint_drag.fxml"));
        Parent node = null;
        try {
            node = loader.load();
            EndpointDragController dragController = loader.<EndpointDragController>getController();
            dragController.setEndpoint(incidentMember);
        } catch (IOException e) {
            LOGGER.error("Unable to load Endpoint drag image!", e);
        }

        return createSnapshot(node);
    }

    /**
     * Same steps as the IncidentMember overload, but fills the drag controller from a plain
     * Endpoint.
     */
    public static Image createEndpointDrag(Endpoint endpoint) {
        FXMLLoader loader = new FXMLLoader(IconLoader.class.getResource("/layout/drag_n_drop/endpoint_drag.fxml"));
        Parent node = null;
        try {
            node = loader.load();
            EndpointDragController dragController = loader.<EndpointDragController>getController();
            dragController.setEndpoint(endpoint);
        } catch (IOException e) {
            LOGGER.error("Unable to load Endpoint drag image!", e);
        }

        return createSnapshot(node);
    }

    /**
     * Renders the navigation drag layout with the given text as its content.
     */
    public static Image createStringDrag(String stringItem) {
        FXMLLoader loader = new FXMLLoader(IconLoader.class.getResource("/layout/drag_n_drop/navigation_drag.fxml"));
        Parent node = null;
        try {
            node = loader.load();
            NavigationDragController dragController = loader.<NavigationDragController>getController();
            dragController.setContent(stringItem);
        } catch (IOException e) {
            LOGGER.error("Unable to load drag image!", e);
        }

        return createSnapshot(node);
    }

    /**
     * Renders the node at four times its size and decodes it back at its own size, so a 100 by 40
     * node is captured at 400 by 160 pixels and returned as a 100 by 40 Image sampled from that
     * capture.
     */
    private static Image createSnapshot(Parent node) {
        Image image = null;

        if (node != null) {
            final double scale = 4; // Change this to change the scale of the image, this preserves the image quality
            SnapshotParameters parameters = new SnapshotParameters();
            parameters.setFill(Color.TRANSPARENT);
            // Placing the node in a Scene gives it CSS and layout before the snapshot is taken.
            Scene scene = new Scene(node);

            parameters.setTransform(Transform.scale(scale, scale));
            image = node.snapshot(parameters, null);
            // The snapshot is encoded to PNG bytes so the Image stream constructor can decode it
            // again at the divided width and height, keeping the ratio and smoothing.
            BufferedImage bImage = SwingFXUtils.fromFXImage(image, null);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                ImageIO.write(bImage, "png", outputStream);
                byte[] res = outputStream.toByteArray();
                InputStream inputStream = new ByteArrayInputStream(res);
                return new Image(inputStream, image.getWidth() / scale, image.getHeight() / scale, true, true);
            } catch (IOException e) {
                LOGGER.error("Unable to create new image", e);
            }
        }

        // Reached with null when the node is null, or with the four-times snapshot when PNG
        // encoding failed.
        return image;
    }
}
