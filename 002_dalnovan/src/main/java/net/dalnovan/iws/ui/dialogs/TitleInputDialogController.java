/*
 * Controls a text input dialog with an optional message above the field. The message label is
 * removed from the VBox at startup and is reinserted at the top only when a textPropertyMessage
 * overload is called. isInputBlank both reports a blank entry and restyles the field so the
 * problem is visible.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

public class TitleInputDialogController {

    @FXML
    private TextField inputDialogText;

    @FXML
    private Label inputDialogMessage;

    @FXML
    private VBox inputDialogVBox;

    @FXML
    private void initialize() {
        // Since the message is optional by default don't show it unless its set.
        inputDialogVBox.getChildren().remove(inputDialogMessage);
    }

    void textPropertyMessage(StringBinding stringBinding) {
        if (stringBinding != null) {
            // Inserting at index 0 puts the message above the text field and any other children.
            inputDialogVBox.getChildren().add(0, inputDialogMessage);
            inputDialogMessage.textProperty().bind(stringBinding);
        }
    }

    void textPropertyMessage(String text) {
        inputDialogVBox.getChildren().add(0, inputDialogMessage);
        inputDialogMessage.setText(text);
    }

    String getTextInput() {
        return inputDialogText.getText();
    }

    /**
     * Blank covers null, empty and whitespace-only text, as StringUtils.isBlank defines it;
     * nothing in this method clears the style once it is set.
     */
    boolean isInputBlank() {
        boolean returnValue = false;

        if (StringUtils.isBlank(getTextInput())) {
            inputDialogText.setStyle("-fx-background-color: #ff8080;");
            returnValue = true;
        }

        return returnValue;
    }
}
