/*
 * Builds the reconnecting notice with a localized label and a progress indicator.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;

import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.Pair2;

public class ReconnectingDialogController {
	@FXML
	private Label reconnectingLabel;
	@FXML
	private ProgressIndicator reconnectingProgress;
	@FXML
	private VBox reconnectingVBox;

	/**
	 * Loads the FXML and returns its root together with the controller that the loader created, so
	 * callers get both from one call.
	 */
	public static Pair2<Node, ReconnectingDialogController> create() throws IOException {
		FXMLLoader mainLoader = new FXMLLoader(ReconnectingDialogController.class.getResource("/layout/dialogs/view/reconnecting_dialog.fxml"));
		return new Pair2<>(mainLoader.load(), mainLoader.getController());
	}
	
	@FXML
	private void initialize() {
		reconnectingLabel.textProperty().bind(LocaleManager.bindMessage("label_reconnecting"));
	}
	
	/**
	 * Removes the progress indicator and leaves the label in place. A second call finds nothing to
	 * remove and changes nothing.
	 */
	public void shutdown() {
		reconnectingVBox.getChildren().remove(reconnectingProgress);
	}
}
