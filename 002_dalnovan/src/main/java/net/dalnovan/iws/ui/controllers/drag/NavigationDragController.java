/*
 * Puts the given text in the navigation drag preview's label, replacing any earlier text.
 */
package net.dalnovan.iws.ui.controllers.drag;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class NavigationDragController {

  @FXML
  private Label navigationLabel;

  @FXML
  private void initialize() {
  }

  public void setContent(String content) {
    navigationLabel.setText(content);
  }
}
