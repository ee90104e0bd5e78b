/*
 * Fills one alert label from either a live StringBinding or a fixed string, and exposes that
 * label's preferred-width property for callers to size it.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.DoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class TitleMessageDialogController {
    @FXML
    private Label alertMessageLabel;

    @FXML
    private void initialize() {
    }

    public void setAlert(StringBinding message) {
        alertMessageLabel.textProperty().bind(message);
    }

    public void setAlert(String message) {
        alertMessageLabel.setText(message);
    }

    /**
     * Returns the label's own property, so setting or binding it changes the label directly.
     */
    public DoubleProperty prefWidthProperty() {
        return alertMessageLabel.prefWidthProperty();
    }
}
