/*
 * Wires the new-talkgroup button. Its label follows the I18N string button_new_talkgroup, and each
 * press opens a NewIncidentDialog of type TALKGROUP_ADHOC, owned by the primary stage.
 */
package net.dalnovan.iws.ui.controllers.button;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.new_incident.NewIncidentDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewTalkgroupButtonController {
    private final Logger LOGGER = LogManager.getLogger(NewTalkgroupButtonController.class);

    @FXML
    private Button newTalkgroupButton;

    @FXML
    private Label label;

    @FXML
    private void initialize() {
        label.textProperty().bind(I18N.createStringBinding("button_new_talkgroup"));
        newTalkgroupButton.setOnAction(action -> {
            LOGGER.debug("New Talkgroup button is pressed");
            // The stage is fetched at press time, so the dialog is owned by the stage that is
            // primary when the button is pressed.
            final PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage stage = primaryStageService.getPrimaryStage();
            NewIncidentDialog incidentDialog = new NewIncidentDialog(stage, Incident.Type.TALKGROUP_ADHOC);
            incidentDialog.show();
        }
        );
    }
}
