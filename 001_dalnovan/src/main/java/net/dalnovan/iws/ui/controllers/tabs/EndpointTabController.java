package net.dalnovan.iws.ui.controllers.tabs;

import java.io.IOException;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import net.dalnovan.commons.Role;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.components.MLTabPane;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the endpoint list tabs in a fixed order: all IWS, team (role permitting), search,
 * favorites.
 */
public class EndpointTabController extends BaseTab {

    private static final String ALL_IWS_TAB = "/images/tabs/all_iws_tab_icon.png";
    private static final String ALL_IWS_TAB_REV = "/images/tabs/all_iws_tab_reverse_icon.png";
    private static final String TEAM_TAB = "/images/tabs/@Team_tab_icon.png";
    private static final String TEAM_TAB_REV = "/images/tabs/@Team_tab_reverse_icon.png";
    private static final String SEARCH_TAB = "/images/tabs/search_tab_icon.png";
    private static final String SEARCH_TAB_REV = "/images/tabs/search_tab_reverse_icon.png";
    private static final String FAV_TAB = "/images/tabs/favorites_tab_icon.png";
    private static final String FAV_TAB_REV = "/images/tabs/favorites_tab_reverse_icon.png";

    private Logger LOGGER = LogManager.getLogger(EndpointTabController.class);

    @FXML
    private MLTabPane endpointTabPane;

    @FXML
    private void initialize() {
        LOGGER.debug("Loading Endpoint tab controller");

        // Preferences keeps the selected tab only for a DetachableTabPane, so this MLTabPane
        // always opens on its first tab.

        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);

        // One IOException from any FXML load ends the whole block. Tabs added before the failing
        // load stay, and the later ones are never added.
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/classic/view/tree_endpoints.fxml"));

            Tab allIwsTab = new Tab();
            allIwsTab.setContent((Node) loader.load());

            // The raw cast lets the I18N binding drive the tab text, so the title follows language
            // changes.
            allIwsTab.textProperty().bind((ObservableValue) I18N.createStringBinding("window_main_lists_alliws_tab_title"));
            setTabAndIcons(allIwsTab, ALL_IWS_TAB, ALL_IWS_TAB_REV);
            allIwsTab.setClosable(false);
            endpointTabPane.addTab(allIwsTab);


            // The team tab needs both an EdgeContext and the TEAM role among its capable roles.
            // With no EdgeContext the tab is left out silently.
            if (edgeContext != null) {
                if (edgeContext.getCapableRoles().contains(Role.TEAM)) {
                    Tab teamTab = new Tab();

                    // A fresh loader for each view, so each tab gets its own node and controller.
                    loader = new FXMLLoader(getClass().getResource("/layout/classic/view/tab_team.fxml"));
                    teamTab.setContent((Node) loader.load());

                    teamTab.textProperty().bind((ObservableValue) I18N.createStringBinding("window_main_lists_team_tab_title"));
                    setTabAndIcons(teamTab, TEAM_TAB, TEAM_TAB_REV);
                    teamTab.setClosable(false);
                    endpointTabPane.addTab(teamTab);
                }
            }

            loader = new FXMLLoader(getClass().getResource("/layout/classic/view/tree_search.fxml"));

            Tab searchTab = new Tab();
            searchTab.setContent((Node) loader.load());

            searchTab.textProperty().bind((ObservableValue) I18N.createStringBinding("window_main_lists_search_tab_title"));
            setTabAndIcons(searchTab, SEARCH_TAB, SEARCH_TAB_REV);
            searchTab.setClosable(false);
            endpointTabPane.addTab(searchTab);


            loader = new FXMLLoader(getClass().getResource("/layout/classic/view/tree_favorites.fxml"));
            Tab favoritesTab = new Tab();
            favoritesTab.setContent((Node) loader.load());

            favoritesTab.textProperty().bind((ObservableValue) I18N.createStringBinding("window_main_lists_fav_tab_title"));
            setTabAndIcons(favoritesTab, FAV_TAB, FAV_TAB_REV);
            favoritesTab.setClosable(false);
            endpointTabPane.addTab(favoritesTab);
        } catch (IOException e) {
            LOGGER.error("Unable to load fxml file", e);
        }
    }

    public String getUniqueTabName() {
        return "main.endpoints.workspace.tabs";
    }

    public TabPane getTabPane() {
        return endpointTabPane.getTabPane();
    }
}
