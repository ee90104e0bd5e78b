/*
 * When the FXML loads, binds the injected label's text to the I18N string binding for the key
 * label_irapp_network.
 */
package net.dalnovan.iws.ui.controllers.labels;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.iws.application.I18N;

public class IrappLabelController {

    @FXML
    private Label irappLabel;

    @FXML
    private void initialize() {
        irappLabel.textProperty().bind(
                I18N.createStringBinding("label_irapp_network"));
    }
}
