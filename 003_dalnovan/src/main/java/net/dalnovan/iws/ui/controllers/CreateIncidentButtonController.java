/*
 * Fills a row of action buttons when the controller initializes, based on the roles the
 * EdgeContext reports as capable. The COMMAND role adds a new-incident button and the TEAM role
 * adds a new-talkgroup button. Each button is loaded from its own FXML file, set to grow
 * horizontally, and appended to the injected HBox.
 */
package net.dalnovan.iws.ui.controllers;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import net.dalnovan.commons.Role;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateIncidentButtonController {
    private static final Logger LOGGER = LogManager.getLogger(CreateIncidentButtonController.class);

    @FXML
    private HBox buttonBackgroundVBox;

    @FXML
    private void initialize() {
        // Without an EdgeContext no buttons are added and only a warning is logged.
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if(edgeContext != null) {
            try {
                if (edgeContext.getCapableRoles().contains(Role.COMMAND)) {
                    // The two role checks are independent, so a context with both roles gets both
                    // buttons, with the incident button added first.
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/view/new_incident_button.fxml"));
                    Button newIncidentButton = loader.load();
                    // With Priority.ALWAYS, the buttons share any spare width in the row.
                    HBox.setHgrow(newIncidentButton, Priority.ALWAYS);
                    buttonBackgroundVBox.getChildren().add(newIncidentButton);
                }
                if (edgeContext.getCapableRoles().contains(Role.TEAM)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/view/new_talkgroup_button.fxml"));
                    Button newTalkgroupButton = loader.load();
                    HBox.setHgrow(newTalkgroupButton, Priority.ALWAYS);
                    buttonBackgroundVBox.getChildren().add(newTalkgroupButton);
                }
            } catch (IOException e) {
                // One IOException from either load ends the whole block. If the incident button
                // fails, the talkgroup button is never attempted, and the exception is logged
                // without its stack trace.
                LOGGER.error("Unable to load startup new talkgroup or incident buttons");
            }
        } else {
            LOGGER.warn("No EdgeContext - unable to initialize new incident or talkgroup buttons");
        }
    }
}
