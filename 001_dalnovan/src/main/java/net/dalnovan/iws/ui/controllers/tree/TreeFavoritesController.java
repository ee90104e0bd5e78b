/*
 * Controller for the favorites tree, which shows a localized empty message while its root has no
 * children. It attaches the favorites context menu and runs the base init(). Only after that does
 * it read getRoot() to tie the empty label's visibility to the root's leaf state.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TreeView;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TreeFavoritesController extends BaseFavoriteTree {

    private final static String UNIQUE_ID = "favorites_tree";
    private Logger LOGGER = LogManager.getLogger(TreeFavoritesController.class);

    @FXML
    private TreeView<EdgeTreeItem> favoritesTree;

    @FXML
    private Label treeEmptyLabel;

    @FXML
    private void initialize() {
        getTreeView().setContextMenu(TreeMenuBuilder.createFavoritesTreeMenu(getTreeView()));
        super.init();
        treeEmptyLabel.textProperty().bind(I18N.createStringBinding("label_empty_list_tree"));
        getRoot().leafProperty().addListener((observable, oldValue, newValue) ->
                treeEmptyLabel.setVisible(getRoot().isLeaf()));
        // The listener only reacts to later changes, so the current state is applied once here.
        treeEmptyLabel.setVisible(getRoot().isLeaf());
    }

    @Override
    String getUniqueTreeId() {
        return UNIQUE_ID;
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    @Override
    TreeView<EdgeTreeItem> getTreeView() {
        return favoritesTree;
    }
}
