/*
 * Controller for the team ad-hoc talkgroup tab. It sets the tree's default context menu and binds
 * the header to a localized title, then calls the inherited init(). The overrides give the base
 * class this tree view, its logger, the TALKGROUP_ADHOC talkgroup type and the id string
 * "adhoc_talkgroups".
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.TreeView;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TeamAdhocController extends BaseTalkgroupTree {

    private Logger LOGGER = LogManager.getLogger(TeamAdhocController.class);

    @FXML private TreeView<EdgeTreeItem> treeView;
    @FXML private LeftHamburgerTreeHeaderController leftHamburgerTreeHeaderController;

    @FXML
    private void initialize() {
        treeView.setContextMenu(TreeMenuBuilder.createDefaultTreeMenu(treeView));
        leftHamburgerTreeHeaderController.textProperty().bind(I18N.createStringBinding("label_team_adhoc_talkgroups"));
        // init() runs only after the context menu and header binding are in place.
        init();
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
    Incident.Type getTalkgroupType() {
        return Incident.Type.TALKGROUP_ADHOC;
    }

    @Override
    String getUniqueTreeId() {
        return "adhoc_talkgroups";
    }
}
