/*
 * Collects the name and the secure flag for a new incident. Secure starts selected, and the name
 * is capped at twenty characters.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewIncidentController {
	private static final int INCIDENT_NAME_MAX_LENGTH = 20;
	private static final Logger LOGGER = LogManager.getLogger(NewIncidentController.class);

	@FXML private TextField newIncidentTextField;
	@FXML private CheckBox newIncidentSecureCheckBox;

	@FXML
	private void initialize() {
		newIncidentSecureCheckBox.textProperty().bind(LocaleManager.bindMessage("label_secure"));
		newIncidentTextField.promptTextProperty().bind(LocaleManager.bindMessage("label_prompt_incident_name"));
		// The listener acts only when the length grows, so deletions pass through. A paste that
		// reaches 25 characters is cut back to the first 20. The setText call fires the listener
		// again with a shorter length, and that second pass does nothing.
		newIncidentTextField.lengthProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue.intValue() > oldValue.intValue()) {
				if (newIncidentTextField.getText().length() >= INCIDENT_NAME_MAX_LENGTH) {
					newIncidentTextField.setText(newIncidentTextField.getText().substring(0, INCIDENT_NAME_MAX_LENGTH));
				}
			}
		});
		newIncidentSecureCheckBox.setSelected(true);
	}

	public String getIncidentName() {
		return newIncidentTextField.getText();
	}

	public boolean isSecure() {
		return newIncidentSecureCheckBox.isSelected();
	}
}
