/*
 * Adds a new-incident button to the injected box during initialize, but only when the
 * application's client session holds the incident-creator role. Otherwise the box is left as FXML
 * built it. The button comes from its own FXML layout and is set to grow horizontally.
 */
package net.dalnovan.iws.ui.controllers;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.http.TokenId;
import net.dalnovan.iws.app.ApplicationContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateIncidentButtonController {

    private static final Logger LOGGER = LogManager.getLogger(CreateIncidentButtonController.class);

    @FXML
    private HBox buttonBackgroundVBox;

    @FXML
    private void initialize() {

        ApplicationContext appCtx = ApplicationContext.getInstance();
        ClientSession session = appCtx.getClientSession();
        // With no session the role can't be checked, so no button is added.
        if(session == null) {
            LOGGER.warn("Client session was null");
            return;
        }

        try {
            if(session.hasUserRole(TokenId.UserRole.ROLE_INCIDENT_CREATOR)) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/new_incident_button.fxml"));
                Button incidentButton = loader.load();
                // Priority.ALWAYS lets the button take the spare horizontal space in the HBox.
                HBox.setHgrow(incidentButton, Priority.ALWAYS);
                buttonBackgroundVBox.getChildren().add(incidentButton);
            }
        }
        catch (IOException io) {
            LOGGER.error("Unable to load startup new talkgroup or incident buttons");
        }
    }
}
