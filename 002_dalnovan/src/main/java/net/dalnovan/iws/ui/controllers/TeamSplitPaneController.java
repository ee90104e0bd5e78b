/*
 * Registers itself with the application settings as a SplitPaneHolder, which gives the settings
 * the injected split pane under the fixed name "team_tab_splitpane".
 */
package net.dalnovan.iws.ui.controllers;

import javafx.fxml.FXML;
import javafx.scene.control.SplitPane;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.preferences.SplitPaneHolder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TeamSplitPaneController
    implements SplitPaneHolder {

    private static final Logger LOGGER = LogManager.getLogger(TeamSplitPaneController.class);

    @FXML
    private SplitPane teamSplitPane;

    @FXML
    private void initialize() {
        // Registration happens in initialize because FXML has injected the pane by then.
        ApplicationContext.getInstance().getSettings().register(this);
    }

    @Override
    public String getUniqueSplitPaneName() {
        return "team_tab_splitpane";
    }

    @Override
    public SplitPane getSplitPane() {
        return teamSplitPane;
    }
}
