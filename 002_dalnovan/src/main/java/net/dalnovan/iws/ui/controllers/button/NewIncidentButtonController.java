/*
 * Wires the new-incident toolbar button. At FXML load, the button's text is bound to the message
 * binding for its key and its action handler is set. A press logs and then opens a
 * NewIncidentDialog of kind COLLABORATION, owned by the application's main stage.
 */
package net.dalnovan.iws.ui.controllers.button;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.dialogs.CollaborationKind;
import net.dalnovan.iws.ui.dialogs.NewIncidentDialog;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.AppController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewIncidentButtonController {

  private static final Logger LOGGER = LogManager.getLogger(NewIncidentButtonController.class);

  @FXML
  private Button newIncidentButton;

  @FXML
  private void initialize() {
    newIncidentButton.textProperty().bind(LocaleManager.bindMessage("button_new_incident"));
    newIncidentButton.setOnAction(this::handleNewIncidentButton);
  }

  private void handleNewIncidentButton(ActionEvent actionEvent) {
    LOGGER.debug("New Incident button is pressed");
    onNewIncidentClicked();
  }

  private void onNewIncidentClicked() {
    // The main stage is looked up again on every press rather than cached at initialize, so the
    // dialog gets whatever stage AppController holds at that moment.
    Stage stage = AppController.getInstance().getMainStage();
    new NewIncidentDialog(stage, CollaborationKind.COLLABORATION).show();
  }
}
