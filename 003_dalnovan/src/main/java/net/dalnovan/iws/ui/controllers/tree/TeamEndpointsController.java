/*
 * Controller for the tab of online team users. It sets the default tree menu and a localized
 * header title, then calls the inherited init(). The overrides give the base class this tree view,
 * the IWS endpoint type, the id "team_endpoint", and a filter that keeps only talkgroup-capable
 * endpoints.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.TreeView;

import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.Operator;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TeamEndpointsController extends BaseEndpointTree {

    private Logger LOGGER = LogManager.getLogger(TeamEndpointsController.class);

    private EdgeContext mEdgeContext;

    @FXML private TreeView<EdgeTreeItem> treeView;
    @FXML private LeftHamburgerTreeHeaderController leftHamburgerTreeHeaderController;
    @FXML
    private void initialize() {
        treeView.setContextMenu(TreeMenuBuilder.createDefaultTreeMenu(treeView));
        leftHamburgerTreeHeaderController.textProperty().
                bind(I18N.createStringBinding("label_all_online_team_users"));
        // super.init() runs only after the menu and header binding are set.
        super.init();
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    @Override
    TreeView<EdgeTreeItem> getTreeView() {
        return treeView;
    }

    @Override
    Endpoint.Type getEndpointType() {
        return Endpoint.Type.IWS;
    }

    @Override
    String getUniqueTreeId() {
        return "team_endpoint";
    }

    /**
     * A new filter is built on each call with a single AND condition for talkgroup-capable
     * endpoints, so one caller's changes to the filter never reach another.
     */
    @Override
    EndpointFilter getEndpointFilter() {
        return new EndpointFilter().addTalkgroupCabableFilter(true, Operator.AND);
    }
}
