/*
 * Controls an FXML transmit button whose label is bound to the localized "button_tx" message. It
 * switches between a broadcast box and a no-mic box.
 */
package net.dalnovan.iws.ui.element.incident.audio;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import net.dalnovan.iws.ui.LocaleManager;

public class TxButtonController {
  @FXML
  private Button button;
  @FXML
  private ImageView icon;
  @FXML
  private Label buttonLabel;
  @FXML
  private HBox noMic;
  @FXML
  private HBox broadcast;

  @FXML
  private void initialize() {
    buttonLabel.textProperty().bind(LocaleManager.bindMessage("button_tx"));
    button.widthProperty().addListener((observable, oldValue, newValue) -> {
      // Below 100 units wide, the icon height drops to 24 and the label font to 18. Nothing
      // reverts this when the width grows again.
      if (newValue.doubleValue() < 100) {
        icon.setFitHeight(24);
        buttonLabel.setStyle("-fx-font-size: 18");
      }
    });
  }

  public void setNoMicImage(boolean show) {
    // setManaged mirrors setVisible so the hidden box takes no layout space, and exactly one of
    // the two boxes shows.
    broadcast.setManaged(!show);
    broadcast.setVisible(!show);
    noMic.setManaged(show);
    noMic.setVisible(show);
  }
}
