/*
 * JavaFX controller for the left-hand incident workspace pane. On FXML initialization it hands
 * itself to the shared Preferences so the split pane can be set up under a fixed key. It then adds
 * action buttons, each loaded from its own FXML layout, according to the roles the EdgeContext
 * reports. Both services are looked up in ApplicationContext, and if either is missing that step
 * is logged and skipped. The two getters supply the SplitPanePreference contract that Preferences
 * uses.
 */
package net.dalnovan.iws.ui.controllers.incident;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.Pane;

import net.dalnovan.commons.Role;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.prefrences.SplitPanePreference;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LeftController implements SplitPanePreference {
    private Logger LOGGER = LogManager.getLogger(LeftController.class);

    @FXML
    private SplitPane endpointSplitPane;
    @FXML
    private Pane buttonBackgroundVBox;

    @FXML
    private void initialize() {
        // Get the last saved preferences
        Preferences preferences = ApplicationContext.get(Preferences.class);
        // Preferences may be missing from ApplicationContext, in which case the split pane keeps
        // the divider layout from its FXML.
        if (preferences != null) {
            preferences.initializeSplitPane(this);
        } else {
            LOGGER.warn("No preference manager! skipping");
        }

        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);

        if (edgeContext != null) {

            // Both loads share one try block, so if the first load throws, the second button is
            // never attempted.
            try {

                // first the new incident button, if we have roles
                if (edgeContext.getCapableRoles().contains(Role.COMMAND)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/view/new_incident_button.fxml"));
                    Button newIncidentButton = loader.load();
                    buttonBackgroundVBox.getChildren().add(newIncidentButton);
                }

                // then new talkgroup button if TEAM role.
                if (edgeContext.getCapableRoles().contains(Role.TEAM)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/button/view/new_talkgroup_button.fxml"));
                    Button newTalkgroupButton = loader.load();
                    buttonBackgroundVBox.getChildren().add(newTalkgroupButton);
                }

            }
            catch (IOException e) {
                LOGGER.error("Unable to load startup new talkgroup or incident buttons");
            }
        } else {
            LOGGER.warn("No EdgeContext - unable to initialize new incident or talkgroup buttons");
        }

    }

    @Override
    public String getUniqueSplitPaneName() {
        // Constant key that identifies this split pane to Preferences.
        return "endpoint.workspace.splitpane";
    }

    @Override
    public SplitPane getSplitPane() {
        return endpointSplitPane;
    }
}
