/*
 * Controller for the "my resources" tab, which lists CHAN endpoints. It sets the default menu and
 * a localized header, then calls the inherited init(). The filter depends on the signed-in user's
 * roles, so the overrides give the base class the tree view, the CHAN endpoint type, the id
 * "endpoint_resources" and that filter.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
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
    private TreeView<EdgeTreeItem> resourceTree;
    @FXML private LeftHamburgerTreeHeaderController leftHamburgerTreeHeaderController;
    @FXML
    private void initialize() {
        LOGGER.debug("Loading TreeResourceController");
        resourceTree.setContextMenu(TreeMenuBuilder.createDefaultTreeMenu(resourceTree));
        leftHamburgerTreeHeaderController.textProperty().bind(I18N.createStringBinding("left_tab_my_resources_caps"));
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

    /**
     * Always keeps only controllable endpoints. When an EdgeContext is available and its roles
     * lack COMMAND, talkgroup-capable is added with AND. A user with COMMAND sees every
     * controllable channel, and a user without it sees only those that are also talkgroup-capable.
     * With no EdgeContext, only the controllable condition applies.
     */
    @Override
    EndpointFilter getEndpointFilter() {
        EndpointFilter filter = new EndpointFilter().addControllableFilter(true, Operator.AND);
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if(edgeContext != null && !edgeContext.getCapableRoles().contains(Role.COMMAND)) {
            filter.addTalkgroupCabableFilter(true, Operator.AND);
        }
        return filter;
    }

    @Override
    String getUniqueTreeId() {
        return "endpoint_resources";
    }

}
