/*
 * FXML controller for an incident's collapsible header. It exposes the title label's text property
 * for binding and lets IncidentExpandBarBlinker swap the header icon.
 */
package net.dalnovan.iws.ui.controllers.incident;

import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class IncidentExpandBarController {
	@FXML
	private Label expandBarTitleLabel;
	@FXML
	private ImageView expandBarIcon;

	@FXML
	private void initialize() {
	}

	public StringProperty textProperty() {
		return expandBarTitleLabel.textProperty();
	}

	public void setIcon(Image image) {
		expandBarIcon.setImage(image);
	}

}
