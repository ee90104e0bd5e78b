/*
 * Controls a location-sharing prompt whose message and checkbox texts are bound to localized
 * strings. isDontPrompt reports whether the user ticked the option not to be asked again.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import net.dalnovan.iws.ui.LocaleManager;

public class LocationSharingController {

	@FXML
	private Label message;

	@FXML
    private CheckBox doNotPrompt;

	@FXML
	private void initialize() {
		StringBinding sb = LocaleManager.bindMessage("message_location_sharing");
		message.textProperty().bind(sb);

		StringBinding sb2 = LocaleManager.bindMessage("label_dont_ask_again");
        doNotPrompt.textProperty().bind(sb2);
	}

    public boolean isDontPrompt() {
        return doNotPrompt.isSelected();
    }
}
