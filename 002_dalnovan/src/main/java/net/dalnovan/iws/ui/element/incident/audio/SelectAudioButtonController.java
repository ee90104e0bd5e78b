/*
 * Binds the select button's label to the localized "button_select" message when the FXML loads.
 */
package net.dalnovan.iws.ui.element.incident.audio;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.iws.ui.LocaleManager;

public class SelectAudioButtonController {
  @FXML
  private Label buttonLabel;

  @FXML
  private void initialize() {
    buttonLabel.textProperty().bind(LocaleManager.bindMessage("button_select"));
  }

}
