/*
 * Drives a button that asks the incident's workspace to open a map tab for that incident, with the
 * label bound to a localized string. setIncidentContext must run after FXML injection, because it
 * attaches the click handler to the injected button; before that call, clicks do nothing.
 */
package net.dalnovan.iws.ui.controllers.button;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MyMapButtonController {
    private Logger LOGGER = LogManager.getLogger(MyMapButtonController.class);

    private IncidentContext mIncidentContext;

    @FXML private Button button;

    @FXML
    private void initialize() {
        button.textProperty().bind(I18N.createStringBinding("button_show_map"));
    }

    public void setIncidentContext(IncidentContext incidentContext) {
        this.mIncidentContext = incidentContext;

        // The incident is read once, here. Each later click uses this incident's net id, while the
        // workspace context is read from the field at click time.
        Incident incident = this.mIncidentContext.getIncident();
        button.setOnAction((ActionEvent ae) -> {
            LOGGER.debug("Show incident map clicked on " + incident.getIncidentNetId());
            mIncidentContext.getWorkspaceContext().requestMapTab(incident.getIncidentNetId());
        });


    }

    public void setIsGhostIncident(boolean isGhostIncident) {
        button.setDisable(isGhostIncident);
    }

}
