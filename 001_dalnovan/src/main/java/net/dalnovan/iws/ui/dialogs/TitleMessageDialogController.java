/*
 * Fills the message dialog's FXML label, either bound to a StringBinding so the text follows it,
 * or set once from a plain string.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.binding.StringBinding;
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
}
