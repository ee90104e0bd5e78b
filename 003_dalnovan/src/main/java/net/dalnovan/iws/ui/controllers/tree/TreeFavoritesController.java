/*
 * Controller for the favorites tab. It uses the favorites context menu instead of the default one
 * and calls the inherited init(). While the root reports itself as a leaf, it shows a localized
 * empty-list label. The overrides give the base class the tree view, logger and the id
 * "favorites_tree".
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

    private static final String UNIQUE_ID = "favorites_tree";
    private Logger LOGGER = LogManager.getLogger(TreeFavoritesController.class);
    @FXML private TreeView<EdgeTreeItem> favoritesTree;
    @FXML private Label treeEmptyLabel;
    @FXML private LeftHamburgerTreeHeaderController leftHamburgerTreeHeaderController;

    @FXML
    private void initialize() {
        getTreeView().setContextMenu(TreeMenuBuilder.createFavoritesTreeMenu(getTreeView()));
        super.init();
        treeEmptyLabel.textProperty().bind(I18N.createStringBinding("label_empty_list_tree"));
        // The label is visible exactly when the root reports itself as a leaf, for example after
        // the last favorite is removed.
        getRoot().leafProperty().addListener((observable, oldValue, newValue) -> treeEmptyLabel.setVisible(getRoot().isLeaf()));
        // A property listener fires only on change, so the visibility at load must be set here
        // once.
        treeEmptyLabel.setVisible(getRoot().isLeaf());
        leftHamburgerTreeHeaderController.textProperty().bind(I18N.createStringBinding("left_tab_favorites_caps"));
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
