/*
 * Fills a station header at FXML initialization. The endpoint label shows the EdgeContext agency
 * and name as "agency: name", and the caption is bound to the localized "label_my_station" text.
 */
package net.dalnovan.iws.ui.controllers.labels;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

public class MyStationLabelController
{
    @FXML
    private Label myStationLabel;
    @FXML
    private Label endpointLabel;

    @FXML
    private void initialize() {
        EdgeContext context = ApplicationContext.get(EdgeContext.class);
        // With no EdgeContext registered, the endpoint label keeps its FXML text, but the caption
        // is still bound below.
        if (context != null) {
            String endpointString = context.getAgency() + ": " + context.getName();
            endpointLabel.setText(endpointString);
        }
        myStationLabel.textProperty().bind(I18N.createStringBinding("label_my_station"));
    }
}
