/*
 * Drives one endpoint row loaded from FXML. setEndpoint fills the name label and two icon rows:
 * the type and talkgroup icons in the first, the insecure and location icons in the second.
 * setFontScale resizes the label and icons relative to the sizes they had at load. The label's
 * inline style is rebuilt from scratch each time, combining the busy colour with the scaled font
 * size.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.ui.IconLoader;

import org.apache.commons.lang3.StringUtils;

public class EndpointItemController {

    private Endpoint mEndpoint;

    @FXML
    private Label label;

    @FXML
    private HBox iconHbox;

    @FXML
    private HBox iconHbox2;

    private double mDefaultTextSize;
    private double mScaleSize = 1.0;
    private boolean mIsBusy;

    @FXML
    public void initialize() {
        // The base size for scaling is taken from the FXML-defined font, before any inline style
        // changes it.
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setEndpoint(Endpoint endpoint) {
        mEndpoint = endpoint;
        if(mEndpoint != null) {
            label.setText(endpoint.getName());
            // The busy flag is kept so that later rescaling preserves the yellow text.
            mIsBusy = Endpoint.Status.BUSY.equals(mEndpoint.getStatus());
            updateLabelStyle();

            iconHbox.getChildren().add(new ImageView(IconLoader.getEndpointIcon(endpoint.getType(),
                    endpoint.getIconIndex())));

            if (StringUtils.contains(endpoint.getCapability(), "talkgroup")) {
                iconHbox.getChildren().add(new ImageView(IconLoader.getTalkgroupCapableIcon()));
            }

            // If endpoint is not secured display padlock
            if (!endpoint.isSecured()) {
                iconHbox2.getChildren().add(new ImageView(IconLoader.getEndpointInsecureRed()));
            }

            // Location capability
            if (endpoint.isLocationValid()) {
                iconHbox2.getChildren().add(new ImageView(IconLoader.getMapCapableIcon()));
            }
        } else {
            label.setText("No Content");
        }
    }

    public void setFontScale(double scale) {
        // A zero base size means it was never captured, so the label's current font size is read
        // now.
        if(mDefaultTextSize == 0) {
            mDefaultTextSize = label.getFont().getSize();
        }

        mScaleSize = scale;
        scaleHBoxImages(iconHbox, scale);
        scaleHBoxImages(iconHbox2, scale);
        updateLabelStyle();
    }

    /**
     * Example: base 12 at scale 1.5 gives "-fx-font-size: 18.0;", preceded by the yellow fill when
     * the endpoint is busy.
     */
    private void updateLabelStyle() {
        StringBuilder styleBuilder = new StringBuilder();
        if (mIsBusy) {
            styleBuilder.append("-fx-text-fill: yellow;");
        }
        styleBuilder.append("-fx-font-size: ");
        styleBuilder.append(mDefaultTextSize * mScaleSize);
        styleBuilder.append(';');
        label.setStyle(styleBuilder.toString());
    }
    /**
     * Each icon's height becomes its image's natural height times scale, with the ratio preserved,
     * so a 16-pixel icon at scale 1.5 is fitted to 24 pixels high and widened in proportion.
     * Children that are not ImageViews are left unchanged.
     */
    private void scaleHBoxImages(HBox hBox, double scale) {
        for(Node node : hBox.getChildren()) {
            if(node instanceof ImageView) {
                ImageView imageView = (ImageView)node;
                imageView.setPreserveRatio(true);
                imageView.setFitHeight(imageView.getImage().getHeight()*scale);
            }
        }
    }
}
