/*
 * Drives the New Talkgroup button, which reuses NewIncidentDialog with type TALKGROUP_ADHOC. It
 * differs from the New Incident button only in that type, its label key and its log text.
 */
package net.dalnovan.iws.ui.controllers.button;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.NewIncidentDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewTalkgroupButtonController {
    private Logger LOGGER = LogManager.getLogger(NewTalkgroupButtonController.class);

    @FXML private Button newTalkgroupButton;

    @FXML
    private void initialize() {
        newTalkgroupButton.textProperty().bind(I18N.createStringBinding("button_new_talkgroup"));
        newTalkgroupButton.setOnAction((ActionEvent ae) -> {
            LOGGER.debug("New Talkgroup button is pressed");
            // The primary stage is looked up on every press rather than stored, so the dialog is
            // owned by whatever stage the service holds at that moment.
            PrimaryStageService primaryStageService = ApplicationContext.get (PrimaryStageService.class);
            Stage stage = primaryStageService.getPrimaryStage();

            NewIncidentDialog incidentDialog = new NewIncidentDialog(stage, Incident.Type.TALKGROUP_ADHOC);
            incidentDialog.show();
        });
    }
}
