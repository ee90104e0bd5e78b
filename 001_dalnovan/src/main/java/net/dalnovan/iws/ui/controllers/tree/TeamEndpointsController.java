/*
 * Controller for the tree of online team users, which are IWS endpoints limited to those that can
 * join talkgroups. Initialization attaches the default context menu, binds the localized heading
 * and then calls the base init(). The overrides supply the logger, tree view, endpoint type, tree
 * id and filter.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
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

   @FXML
    private TreeView<EdgeTreeItem> treeView;

    @FXML
    private Label treeTalkgroupEndpointLabel;

    @FXML
    private void initialize() {
        treeView.setContextMenu(TreeMenuBuilder.createDefaultTreeMenu(treeView));
        treeTalkgroupEndpointLabel.textProperty().bind(I18N.createStringBinding("label_all_online_team_users"));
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

    @Override
    EndpointFilter getEndpointFilter() {
        // A new filter is built on every call, with a single talkgroup-capable condition joined by
        // AND.
        return new EndpointFilter().addTalkgroupCabableFilter(true, Operator.AND);
    }
}
