/*
 * Binds the TX button label's text to the localized "button_tx" string once the FXML is loaded.
 */
package net.dalnovan.iws.ui.controllers.incident.audio;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.iws.application.I18N;

public class TxButtonController {
  @FXML private Label buttonLabel;

  @FXML
  private void initialize() {
    buttonLabel.textProperty().bind(I18N.createStringBinding("button_tx"));
  }
}
