/*
 * Controller for the user's resource tree of channel endpoints. After the default context menu and
 * localized heading are set, the base init() runs. The overrides supply the logger, tree view, the
 * channel endpoint type, a fixed tree id and a filter that depends on the user's roles.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TreeView;

import net.dalnovan.commons.Role;
import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.Operator;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TreeResourcesController extends BaseEndpointTree {

    private Logger LOGGER = LogManager.getLogger(TreeResourcesController.class);

    @FXML
    private Label resourceLabel;

    @FXML
    private TreeView<EdgeTreeItem> resourceTree;

    @FXML
    private void initialize() {
        LOGGER.debug("Loading TreeResourceController");
        resourceTree.setContextMenu(TreeMenuBuilder.createDefaultTreeMenu(resourceTree));
        resourceLabel.textProperty().bind(I18N.createStringBinding("label_my_resources"));
        init();
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    @Override
    TreeView<EdgeTreeItem> getTreeView() {
        return resourceTree;
    }

    @Override
    Endpoint.Type getEndpointType() {
        return Endpoint.Type.CHAN;
    }

    @Override
    EndpointFilter getEndpointFilter() {
        // Every result must be controllable, and a fresh filter is built on each call.
        EndpointFilter filter = new EndpointFilter().addControllableFilter(true, Operator.AND);
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        // Without the COMMAND role, resources are further limited to talkgroup-capable ones; if no
        // EdgeContext is registered, only the controllable condition applies.
        if (edgeContext!=null && !edgeContext.getCapableRoles().contains(Role.COMMAND)) {
            filter.addTalkgroupCabableFilter(true, Operator.AND);
        }
        return filter;
    }

    @Override
    String getUniqueTreeId() {
        return "endpoint_resources";
    }
}
