/*
 * Wires the new-talkgroup toolbar button the same way. Its text follows the message binding for
 * its key, and a press logs and then opens a NewIncidentDialog of kind COLLABORATION, owned by the
 * main stage.
 */
package net.dalnovan.iws.ui.controllers.button;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.dialogs.CollaborationKind;
import net.dalnovan.iws.ui.dialogs.NewIncidentDialog;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.AppController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewTalkgroupButtonController {

  private static final Logger LOGGER = LogManager.getLogger(NewTalkgroupButtonController.class);

  @FXML
  private Button newTalkgroupButton;

  @FXML
  private void initialize() {
    newTalkgroupButton.textProperty().bind(LocaleManager.bindMessage("button_new_talkgroup"));
    newTalkgroupButton.setOnAction(event -> {
      LOGGER.debug("New Talkgroup button is pressed");
      // The main stage is fetched at press time, so the dialog is owned by whatever stage
      // AppController holds then.
      Stage stage = AppController.getInstance().getMainStage();
      new NewIncidentDialog(stage, CollaborationKind.COLLABORATION).show();
    });
  }
}
