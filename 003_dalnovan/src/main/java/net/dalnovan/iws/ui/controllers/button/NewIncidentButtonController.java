/*
 * Wires the new-incident button. Its label follows the I18N string button_new_incident, and each
 * press opens a NewIncidentDialog of type INCIDENT, owned by the primary stage taken from
 * PrimaryStageService.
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

public class NewIncidentButtonController {
    private final Logger LOGGER = LogManager.getLogger(NewIncidentButtonController.class);

    @FXML
    private Button newIncidentButton;

    @FXML
    private Label label;

    @FXML
    private void initialize() {
        label.textProperty().bind(I18N.createStringBinding("button_new_incident"));
        newIncidentButton.setOnAction(action -> {
            LOGGER.debug("New Incident button is pressed");
            onNewIncidentClicked();
        }
        );
    }

    private void onNewIncidentClicked() {
        // The stage is looked up on each press rather than at initialization, so the dialog is
        // owned by whatever stage is primary at that moment.
        final PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
        Stage stage = primaryStageService.getPrimaryStage();
        NewIncidentDialog incidentDialog = new NewIncidentDialog(stage, Incident.Type.INCIDENT);
        incidentDialog.show();
    }
}
