/*
 * FXML controller for the location sharing prompt's content. It binds the message and checkbox
 * text to I18N strings and reports whether "don't ask again" is ticked.
 */
package net.dalnovan.iws.ui.dialogs.location;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import net.dalnovan.iws.application.I18N;

/**
 * @brief Control the LocationSharingPrompt dialog
 *
 */
public class LocationSharingController
{
    @FXML
    private Label message;
    @FXML
    private CheckBox doNotPrompt;

    @FXML
    private void initialize()
    {
        message.textProperty().bind(I18N.createStringBinding("message_location_sharing"));
        doNotPrompt.textProperty().bind(I18N.createStringBinding("label_dont_ask_again"));
    }

    public boolean isDontPrompt()
    {
        // Read when the prompt is cancelled; a ticked box there turns location prompting off.
        return doNotPrompt.isSelected();
    }
}
