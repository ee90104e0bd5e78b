/*
 * Controller for the tree of team ad hoc talkgroups. It attaches the default tree context menu,
 * binds the heading to a localized string and then runs the inherited init(). The overrides give
 * the base class this tree's logger, tree view, the ad hoc talkgroup type and a fixed tree id.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TreeView;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TeamAdhocController extends BaseTalkgroupTree {

    private Logger LOGGER = LogManager.getLogger(TeamAdhocController.class);

    @FXML
    private TreeView<EdgeTreeItem> treeView;

    @FXML
    private Label adhocTreeLabel;

    @FXML
    private void initialize() {
        treeView.setContextMenu(TreeMenuBuilder.createDefaultTreeMenu(treeView));        
        adhocTreeLabel.textProperty().bind(I18N.createStringBinding("label_team_adhoc_talkgroups"));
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
        // Fixed key for this tree; each tree controller shown returns a different string.
        return "adhoc_talkgroups";
    }
}
