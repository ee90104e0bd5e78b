/*
 * Fills a drag preview with an endpoint's or incident member's name and capability icons. Both
 * setEndpoint overloads apply the same steps to the injected label and the two icon rows.
 */
package net.dalnovan.iws.ui.controllers.drag;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.ui.IconLoader;

import org.apache.commons.lang3.StringUtils;

public class EndpointDragController{

    @FXML private Label label;
    @FXML private HBox iconHbox;
    @FXML private HBox iconHbox2;

    @FXML
    public void initialize() {

    }

    public void setEndpoint (Endpoint endpoint) {
        if (endpoint != null) {
            label.setText(endpoint.getName());

            // Icons are appended and never cleared, so a second setEndpoint call on the same view
            // shows both sets of icons.
            iconHbox.getChildren().add(new ImageView(IconLoader.getEndpointIcon(endpoint.getType(), endpoint.getIconIndex())));
            if (endpoint.isSecured())
                iconHbox.getChildren().add(new ImageView(IconLoader.getEndpointSecureIcon()));
            // StringUtils.contains is null-safe: a null capability gives false. A value such as
            // "audio,talkgroup" matches because any substring counts.
            if (StringUtils.contains(endpoint.getCapability(),"talkgroup")) {
                iconHbox.getChildren().add(new ImageView(IconLoader.getTalkgroupCapableIcon()));
            }
            // Null and empty locations both count as no location, so the map icon goes into the
            // second row only for a non-empty string.
            if (!StringUtils.isEmpty(endpoint.getLocation())) {      //has location
                iconHbox2.getChildren().add(new ImageView(IconLoader.getMapCapableIcon()));
            }

        } else {
            // With null input only the placeholder text is set, and both icon rows stay as they
            // were.
            label.setText("No Content");
        }
    }

    /**
     * Same steps as the Endpoint overload, reading the same fields from an IncidentMember.
     */
    public void setEndpoint (IncidentMember member) {
        if (member != null) {
            label.setText(member.getName());

            iconHbox.getChildren().add(new ImageView(IconLoader.getEndpointIcon(member.getType(), member.getIconIndex())));
            if (member.isSecured())
                iconHbox.getChildren().add(new ImageView(IconLoader.getEndpointSecureIcon()));
            if (StringUtils.contains(member.getCapability(),"talkgroup")) {
                iconHbox.getChildren().add(new ImageView(IconLoader.getTalkgroupCapableIcon()));
            }
            if (!StringUtils.isEmpty(member.getLocation())) {      //has location
                iconHbox2.getChildren().add(new ImageView(IconLoader.getMapCapableIcon()));
            }

        } else {
            label.setText("No Content");
        }
    }

}
