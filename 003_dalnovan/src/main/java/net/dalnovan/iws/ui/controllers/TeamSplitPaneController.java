/*
 * Registers the team panel's split pane with Preferences at FXML initialization, so its divider
 * state is handled under the name team_tab_splitpane; when ApplicationContext has no Preferences,
 * it only logs a warning and the pane keeps its FXML layout.
 */
package net.dalnovan.iws.ui.controllers;

import javafx.fxml.FXML;
import javafx.scene.control.SplitPane;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.prefrences.SplitPanePreference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TeamSplitPaneController implements SplitPanePreference {
    private Logger LOGGER = LogManager.getLogger(TeamSplitPaneController.class);

    @FXML
    private SplitPane teamSplitPane;

    @FXML
    private void initialize() {
        Preferences preferences = ApplicationContext.get(Preferences.class);
        if (preferences != null) {
            preferences.initializeSplitPane(this);
        } else {
            LOGGER.warn("Unable to load split pane state for Team panel");
        }
    }

    @Override
    public String getUniqueSplitPaneName() {
        // Fixed name for this split pane, distinct from the main workspace's
        // main.workspace.splitpane.
        return "team_tab_splitpane";
    }

    @Override
    public SplitPane getSplitPane() {
        return teamSplitPane;
    }
}
