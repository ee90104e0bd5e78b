/*
 * Drives the New Incident button. Its text is bound to a localized string, and each press opens a
 * NewIncidentDialog of type INCIDENT, owned by the primary stage fetched from ApplicationContext.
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

public class NewIncidentButtonController {
    private Logger LOGGER = LogManager.getLogger(NewIncidentButtonController.class);

    @FXML private Button newIncidentButton;

    @FXML
    private void initialize() {
        newIncidentButton.textProperty().bind(I18N.createStringBinding("button_new_incident"));
        // The handler is attached in initialize, so the button works as soon as FXML loading
        // finishes and needs no further setup call.
        newIncidentButton.setOnAction((ActionEvent ae) -> {
            LOGGER.debug("New Incident button is pressed");
            onNewIncidentClicked();
        });
    }

    private void onNewIncidentClicked() {
        PrimaryStageService primaryStageService = ApplicationContext.get (PrimaryStageService.class);
        Stage stage = primaryStageService.getPrimaryStage();

        // Each press builds a fresh dialog rather than reusing an earlier one.
        NewIncidentDialog incidentDialog = new NewIncidentDialog(stage, Incident.Type.INCIDENT);
        incidentDialog.show();
    }
}
