/*
 * Controller for the smart-list search tree. It sets the search context menu, runs the base
 * init(), and then shows a localized empty message whenever the root item has no children.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TreeView;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TreeSearchController extends BaseSmartlistTree {

    private final static String UNIQUE_ID = "search_tree";
    private Logger LOGGER = LogManager.getLogger(TreeSearchController.class);

    @FXML
    private TreeView<EdgeTreeItem> searchTree;

    @FXML
    private Label treeEmptyLabel;

    @FXML
    private void initialize() {
        searchTree.setContextMenu(TreeMenuBuilder.createSearchTreeMenu(searchTree));
        super.init();
        treeEmptyLabel.textProperty().bind(I18N.createStringBinding("label_empty_list_tree"));
        // Visibility is read from getRoot() rather than newValue. It is also set once below,
        // because the listener only fires on changes.
        getRoot().leafProperty().addListener((observable, oldValue, newValue) ->
                treeEmptyLabel.setVisible(getRoot().isLeaf()));
        treeEmptyLabel.setVisible(getRoot().isLeaf());
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    @Override
    TreeView<EdgeTreeItem> getTreeView() {
        return searchTree;
    }

    @Override
    String getUniqueTreeId() {
        return UNIQUE_ID;
    }
}
