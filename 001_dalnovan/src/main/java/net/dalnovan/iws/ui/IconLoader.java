/*
 * Provides classpath paths for the app's icons and builds JavaFX images from them. Endpoint icons
 * are located by type and a three-digit index, falling back to index "0" when the requested image
 * fails to load. Drag images are made by loading an FXML layout, passing the item to its
 * controller and taking a transparent snapshot of the resulting node. Most other members just
 * return fixed resource paths.
 */
package net.dalnovan.iws.ui;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragController;
import net.dalnovan.iws.ui.controllers.drag.NavigationDragController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generic icon loader class that loads different icons from file paths.
 */
public final class IconLoader {
    private static Logger LOGGER = LogManager.getLogger(IconLoader.class);

    /**
     * A private constructor keeps this static-only helper from being instantiated.
     */
    private IconLoader() {

    }

    /**
     * Gets an image of an endpoint icon
     *
     * @param type      the endpoint type
     * @param iconIndex the icon number
     * @return image
     */
    public static Image getEndpointIcon(Endpoint.Type type, String iconIndex) {
        Image imageView;
        try {
            // Image throws IllegalArgumentException when the path cannot be resolved, which is
            // what triggers the fallback below.
            imageView = new Image(getEndpointIconPath(type, iconIndex));
        } catch (IllegalArgumentException e) {
            try {
                iconIndex = "0";
                // The retry builds the path for index "0", e.g. "/images/ep_icons/iws000.png" for
                // an IWS endpoint.
                imageView = getEndpointIcon(type, iconIndex);
            } catch (IllegalArgumentException er) {
                LOGGER.error("Unable to load DEFAULT endpoint icon!", er);
                imageView = null;
            }
        }

        return imageView;
    }

    /**
     * Builds "/images/ep_icons/" plus a type prefix, the padded index and ".png". For example,
     * CHAN with index "12" gives "/images/ep_icons/rnic012.png", and IWS with "7" gives
     * "/images/ep_icons/iws007.png". Any other type uses the IWS prefix.
     */
    private static String getEndpointIconPath(Endpoint.Type type, String iconIndex) {
        StringBuilder builder = new StringBuilder("/images/ep_icons/");
        switch (type) {
            case IWS:
                builder.append("iws");
                break;

            case CHAN:
                builder.append("rnic");
                break;

            default:
                LOGGER.warn("No icon type specified! using iws");
                builder.append("iws");
                break;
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

    public static String getMapCapableIcon() {
        return "/images/ep/map_capable.png";
    }

    public static String getSmallAudioGray() {
        return "/images/ep/audio_sm_gray.gif";
    }

    public static String getSmallAudioGreen() {
        return "/images/ep/audio_sm_green.gif";
    }

    public static String getSmallAudioRed() {
        return "/images/ep/audio_sm_red.gif";
    }

    public static String getLargeAudioGray() {
        return "/images/incident/audio_lggray.gif";
    }

    public static String getLargeAudioGreen() {
        return "/images/incident/audio_lggreen.gif";
    }

    public static String getLargeAudioRed() {
        return "/images/incident/audio_lgred.gif";
    }

    public static String getLargeAudioOrange() {
        return "/images/incident/audio_lgorange.gif";
    }

    public static String getMuteIcon() {
        return "/images/incident/audio_muted.png";
    }

    public static String getUnmutedIcon() {
        return "/images/incident/audio_unmuted.png";
    }

    public static String getRadioMonitor() {
        return "/images/member/radio_monitor.png";
    }

    public static String getAudioMute() {
        return "/images/audio/audio_mute.png";
    }

    public static String getAudioFull() {
        return "/images/audio/audio_full.png";
    }

    public static String getAudioHalf() {
        return "/images/audio/audio_half.png";
    }

    public static String getAudioLow() {
        return "/images/audio/audio_low.png";
    }

    /**
     * Right-aligns to width three and turns the padding spaces into zeros, so "5" becomes "005". A
     * string already three or more characters long is not truncated, and any spaces inside it also
     * become zeros.
     */
    private static String padLeft(String s) {
        return String.format("%3s", s).replace(' ', '0');
    }

    /**
     * Both endpoint overloads share the same layout and differ only in which controller setter
     * they call. If the FXML fails to load, the result is null.
     */
    public static Image createEndpointDrag(final IncidentMember incidentMember) {
        FXMLLoader loader = new FXMLLoader(IconLoader.class.getResource("/layout/drag_n_drop/view/endpoint_drag.fxml"));
        Parent node = null;
        try {
            node = loader.load();

            EndpointDragController dragController = loader.getController();
            dragController.setEndpoint(incidentMember);
        } catch (IOException e) {
            LOGGER.error("Unable to load Endpoint drag image!", e);
        }

        return createSnapshot(node);
    }

    public static Image createEndpointDrag(final Endpoint endpoint) {
        FXMLLoader loader = new FXMLLoader(IconLoader.class.getResource("/layout/drag_n_drop/view/endpoint_drag.fxml"));
        Parent node = null;
        try {
            node = loader.load();

            EndpointDragController dragController = loader.getController();
            dragController.setEndpoint(endpoint);
        } catch (IOException e) {
            LOGGER.error("Unable to load Endpoint drag image!", e);
        }

        return createSnapshot(node);
    }

    /**
     * Uses the navigation layout, whose controller shows the given text. The result is null if
     * loading fails.
     */
    public static Image createStringDrag(final String stringItem) {
        FXMLLoader loader = new FXMLLoader(IconLoader.class.getResource("/layout/drag_n_drop/view/navigation_drag.fxml"));
        Parent node = null;
        try {
            node = loader.load();

            NavigationDragController dragController = loader.getController();
            dragController.setContent(stringItem);
        } catch (IOException e) {
            LOGGER.error("Unable to load drag image!", e);
        }

        return createSnapshot(node);
    }

    /**
     * Returns null for a null node. Node.snapshot must run on the JavaFX application thread. The
     * node is given a Scene first, and that Scene object is not kept. The transparent fill leaves
     * areas outside the node's content see-through.
     */
    private static Image createSnapshot(final Parent node) {
        Image image = null;
        if (node != null) {
            SnapshotParameters parameters = new SnapshotParameters();
            parameters.setFill(Color.TRANSPARENT);

            new Scene(node);
            image = node.snapshot(parameters, null);
        }

        return image;
    }
}
