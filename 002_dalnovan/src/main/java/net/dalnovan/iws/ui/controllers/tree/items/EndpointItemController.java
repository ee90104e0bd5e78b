/*
 * Drives the FXML panel for one endpoint row: its label, avatar, insecure and map icons, and a
 * status circle. create loads the layout, and initialize then records the base text size, icon
 * heights and circle radius from the FXML. setEndpoint fills the panel from a SelectorItem and
 * derives status colour, map visibility and busy state from its presence list. setFontScale stores
 * a scale that multiplies the recorded bases. Both routes end in updateStyle, which rewrites the
 * label style and resizes the icons and circle from those bases and the current scale.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Circle;

import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.Status;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.ImageLoader;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EndpointItemController {

    private static final Logger LOGGER = LogManager.getLogger(EndpointItemController.class);

    /**
     * Last endpoint shown; may be null after setEndpoint(null).
     */
    private SelectorItem mEndpoint;

    // Ui Elements
    @FXML private Label label;
    @FXML private ImageView endpointImage;
    @FXML private ImageView teamImage;
    @FXML private ImageView insecureImage;
    @FXML private ImageView mapImage;

    @FXML private Circle statusCircle;

    // State
    private double mDefaultTextSize;
    /**
     * Base sizes are captured once from the FXML, so repeated scaling multiplies the originals
     * instead of compounding earlier results.
     */
    private double mEndpointHeight;
    private double mTeamHeight;
    private double mInsecureHeight;
    private double mMapHeight;
    private double mDefaultCircleSize;

    /**
     * Starts at 1.0, so updateStyle before any setFontScale keeps the FXML sizes.
     */
    private double mScale = 1.0;
    /**
     * True when any presence entry of the current endpoint is busy; this turns the label text
     * yellow.
     */
    private boolean mIsBusy;

    /**
     * Creates an endpoint panel and its controller, and inflates its structure
     *
     * @return              HBox and its controller.
     */
    public static Pair2<HBox, EndpointItemController> create() throws IOException {
        // The layout is resolved from the classpath root; load throws IOException if it cannot be
        // read.
        final FXMLLoader loader = new FXMLLoader(EndpointItem.class.getResource("/layout/tree/items/tree_item_endpoint.fxml"));
        return new Pair2<>(loader.load(), loader.getController());
    }

    @FXML
    public void initialize() {
        // Runs after FXML injection, so the fields are populated and the values read here are the
        // unscaled defaults.
        mDefaultTextSize = label.getFont().getSize();
        mEndpointHeight = endpointImage.getFitHeight();
        mTeamHeight = teamImage.getFitHeight();
        mInsecureHeight = insecureImage.getFitHeight();
        mMapHeight = mapImage.getFitHeight();
        mDefaultCircleSize = statusCircle.getRadius();

        // Set default color
        statusCircle.getStyleClass().add("status-red");
    }

    /**
     * Reflects the map icon's visibility as last set by refreshPresence, not the endpoint data
     * itself.
     */
    public boolean hasGeoLocation() {
        return mapImage.isVisible();
    }

    public void setEndpoint(SelectorItem aEndpoint) {
        mEndpoint = aEndpoint;

        // On null only the label changes; icons and status from the previous endpoint remain.
        if (mEndpoint == null) {
            label.setText("No Content");
            return;
        }

        label.setText(aEndpoint.getLabel());

        endpointImage.setImage(ImageLoader.loadIcon(aEndpoint.getAvatar()));
        // The team icon is always hidden; managed false also removes it from the HBox layout.
        teamImage.setManaged(false);
        teamImage.setVisible(false);

        boolean isInsecure = !aEndpoint.isSecure();

        // Shown and laid out only when the endpoint is not secure.
        insecureImage.setManaged(isInsecure);
        insecureImage.setVisible(isInsecure);

        refreshPresence(aEndpoint);
        // Called every time because refreshPresence restyles only when the busy state changes.
        updateStyle();
    }

    private void refreshPresence(SelectorItem aEndpoint) {
        final String style;

        // setAll replaces the default status-red class with the one computed from type and
        // presence.
        style = ColorStyles.statusStyleClass(aEndpoint.getType(), aEndpoint.getPresence());
        statusCircle.getStyleClass().setAll(style);

        boolean hasLocate = false;
        boolean isBusy = false;

        // A single geolocated entry is enough to show the map icon, and a single BUSY entry marks
        // the row busy. An empty presence list clears both.
        for (Presence presence : aEndpoint.getPresence()) {
            if (presence.isHasGeolocation()) {
                hasLocate = true;
            }

            if (presence.getStatus() == Status.BUSY) {
                isBusy = true;
            }
        }

        mapImage.setManaged(hasLocate);
        mapImage.setVisible(hasLocate);

        // Restyles only when the busy state changes, to avoid rewriting the label style
        // needlessly.
        if (mIsBusy != isBusy) {
            mIsBusy = isBusy;
            updateStyle();
        }
    }

    public void setFontScale(double aFontScale) {
        // only gets assigned once to remember the default size
        if (mDefaultTextSize == 0) {
            mDefaultTextSize = label.getFont().getSize();
        }

        // A zero radius likewise means the base circle size has not been captured yet.
        if (mDefaultCircleSize == 0) {
            mDefaultCircleSize = statusCircle.getRadius();
        }

        // The scale is stored rather than applied step by step, so updateStyle can recompute every
        // size from the bases.
        mScale = aFontScale;

        updateStyle();
    }

    /**
     * Shows or hides the "this is in a search" style on the endpoint label
     *
     * @param isInSearch   True to show, false to hide
     */
    private void updateSearchStyle(boolean isInSearch) {
        final String style;

        // get existing style
        style = label.getStyle();

        // check only if underline was set
        boolean hasUnderline = style.contains("-fx-underline: true;");

        final StringBuilder builder;

        // if wants to set, but isn't
        if (isInSearch && !hasUnderline) {
            builder = new StringBuilder(style);

            builder.append("-fx-underline: true;");
        }
        // if wants to remove, but is
        else if (!isInSearch && hasUnderline) {
            builder = new StringBuilder(style.replace("-fx-underline: true;", ""));
        }
        // if everything matches our desired state
        else {
            return;
        }

        label.setStyle(builder.toString());

        LOGGER.debug("Updated style for {}", label.getText());
    }

    private void updateStyle() {
        // scale the images along with the text
        endpointImage.setFitHeight(mEndpointHeight * mScale);
        teamImage.setFitHeight(mTeamHeight * mScale);
        insecureImage.setFitHeight(mInsecureHeight * mScale);
        mapImage.setFitHeight(mMapHeight * mScale);

        final StringBuilder style;

        // Built from scratch, so any other inline style on the label is discarded. Example: base
        // 12, scale 1.5 and busy gives -fx-text-fill: #FFFF00;-fx-font-size: 18.0;
        style = new StringBuilder(38);

        if (mIsBusy) {
            style.append("-fx-text-fill: #FFFF00;");
        }

        style.append("-fx-font-size: ").append(mDefaultTextSize * mScale).append(';');

        label.setStyle(style.toString());

        // The status circle scales with the text; for example, radius 5 at scale 2 becomes 10.
        statusCircle.setRadius(mDefaultCircleSize * mScale);
    }

    private void scaleHBoxImages(HBox parent, double scale) {
        for (Node child : parent.getChildren()) {
            if (child instanceof ImageView) {
                final ImageView image = (ImageView) child;

                image.setPreserveRatio(true);
                image.setFitHeight(image.getImage().getHeight() * scale);
            }
        }
    }

}
