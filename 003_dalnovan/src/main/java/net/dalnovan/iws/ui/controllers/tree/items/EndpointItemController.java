/*
 * Controller for one endpoint row loaded from FXML. It shows the endpoint's name and icon and
 * toggles the team, insecure and location badges. initialize records the FXML sizes of the label
 * font and of each icon as base values. Every style update multiplies those bases by the current
 * scale, so rescaling again and again never compounds. The scale starts from the application's
 * text scale and can be changed later through setFontScale.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.components.Widget;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.commons.lang3.StringUtils;

public class EndpointItemController {

    @FXML private Label label;
    @FXML private ImageView endpointImage;
    @FXML private ImageView teamImage;
    @FXML private ImageView insecureImage;
    @FXML private ImageView mapImage;

    private Endpoint mEndpoint;
    /**
     * Neutral scale used until initialize reads the application's text scale.
     */
    private double mScale = 1;
    private double mDefaultTextSize;
    private double mEndpointHeight;
    private double mTeamHeight;
    private double mInsecureHeight;
    private double mMapHeight;

    /**
     * Loads the row layout and pairs its root HBox with the controller that FXMLLoader created for
     * it.
     */
    public static Widget<HBox, EndpointItemController> create() throws IOException {
        final FXMLLoader loader = new FXMLLoader(EndpointItemController.class.getResource("/layout/tree/items/tree_item_endpoint.fxml"));
        return new Widget<>(loader.load(), loader.getController());
    }

    @FXML
    public void initialize() {
        // These are captured once as unscaled bases. updateStyle multiplies them, so reading the
        // sizes again later would include earlier scaling.
        mDefaultTextSize = label.getFont().getSize();
        mEndpointHeight = endpointImage.getFitHeight();
        mTeamHeight = teamImage.getFitHeight();
        mInsecureHeight = insecureImage.getFitHeight();
        mMapHeight = mapImage.getFitHeight();
        mScale = ApplicationContext.get(EdgeContext.class).getTextScaleSize();
    }

    /**
     * A null endpoint shows placeholder text and returns early, leaving the icons and the style as
     * they were.
     */
    public void setEndpoint(Endpoint endpoint) {
        mEndpoint = endpoint;
        if (mEndpoint == null) {
            label.setText("No Content");
            return;
        }
        label.setText(endpoint.getName());
        endpointImage.setImage(IconLoader.getEndpointIcon(endpoint.getType(), endpoint.getIconIndex()));
        // The team badge appears when the capability text contains "talkgroup";
        // StringUtils.contains returns false for a null capability.
        final boolean isTeam = StringUtils.contains(endpoint.getCapability(), "talkgroup");
        // Managed is set together with visible, so a hidden badge also gives up its layout space
        // instead of leaving a gap.
        teamImage.setManaged(isTeam);
        teamImage.setVisible(isTeam);
        final boolean isNonSecure = !endpoint.isSecured();
        insecureImage.setManaged(isNonSecure);
        insecureImage.setVisible(isNonSecure);
        final boolean isLocation = endpoint.isLocationValid();
        mapImage.setManaged(isLocation);
        mapImage.setVisible(isLocation);

        updateStyle();
    }

    public void setFontScale(final double scale) {
        mScale = scale;
        updateStyle();
    }

    /**
     * Example: a 16 px base icon height at scale 1.5 gives a fit height of 24, and a 12 base font
     * gives "-fx-font-size: 18.0;".
     */
    private void updateStyle() {
        endpointImage.setFitHeight(mEndpointHeight * mScale);
        teamImage.setFitHeight(mTeamHeight * mScale);
        insecureImage.setFitHeight(mInsecureHeight * mScale);
        mapImage.setFitHeight(mMapHeight * mScale);

        final StringBuilder styleBuilder = new StringBuilder();
        // A busy endpoint gets yellow text. The font-size rule is appended after it, so both end
        // up in one inline style that replaces the previous one.
        if (mEndpoint != null && Endpoint.Status.BUSY.equals(mEndpoint.getStatus())){
            styleBuilder.append("-fx-text-fill: yellow;");
        }

        styleBuilder.append("-fx-font-size: ");
        styleBuilder.append(mDefaultTextSize * mScale);
        styleBuilder.append(';');

        label.setStyle(styleBuilder.toString());
    }
}
