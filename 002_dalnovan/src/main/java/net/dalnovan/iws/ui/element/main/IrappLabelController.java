/*
 * Binds the network label's text to its localized message from LocaleManager when the FXML is
 * initialized.
 */
package net.dalnovan.iws.ui.element.main;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.iws.ui.LocaleManager;

public class IrappLabelController {

	@FXML
	private Label irappLabel;

	@FXML
	private void initialize() {
		irappLabel.textProperty().bind(LocaleManager.bindMessage("label_irapp_network"));
	}
}
