/*
 * Binds the label to localized reconnecting text and, on shutdown, removes the progress indicator
 * from its box.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;

import net.dalnovan.iws.application.I18N;

public class ReconnectingDialogController {

    @FXML
    private Label reconnectingLabel;

    @FXML
    private ProgressIndicator reconnectingProgress;

    @FXML
    private VBox reconnectingVBox;

    @FXML
    private void initialize() {
        reconnectingLabel.textProperty().bind(I18N.createStringBinding("label_reconnecting"));
    }

    public void shutdown() {
        // Calling this again after the indicator is gone removes nothing.
        reconnectingVBox.getChildren().remove(reconnectingProgress);
    }
}
