/*
 * Controller for the search tree view. It gives the base class its tree, its logger and the id
 * "search_tree", attaches the search context menu, and shows a localized empty-list label whenever
 * the tree root has no children. All wiring happens in initialize after FXML injection, and
 * getRoot() is used only after super.init() has run.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TreeView;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TreeSearchController extends BaseSmartlistTree {

    /**
     * Id handed to the base class through getUniqueTreeId.
     */
    private static final String UNIQUE_ID = "search_tree";
    private Logger LOGGER = LogManager.getLogger(TreeSearchController.class);
    @FXML private TreeView<EdgeTreeItem> searchTree;
    @FXML private Label treeEmptyLabel;
    @FXML
    private LeftHamburgerTreeHeaderController leftHamburgerTreeHeaderController;

    @FXML
    private void initialize() {
        searchTree.setContextMenu(TreeMenuBuilder.createSearchTreeMenu(searchTree));
        super.init();
        // The text is bound rather than set, so it follows the string binding from I18N.
        treeEmptyLabel.textProperty().bind((ObservableValue) I18N.createStringBinding("label_empty_list_tree"));
        // The listener on leafProperty toggles the empty-list label when the root gains its first
        // child or loses its last one.
        getRoot().leafProperty().addListener((observable, oldValue, newValue) -> {
            treeEmptyLabel.setVisible(getRoot().isLeaf());
        });
        // The listener fires only on changes, so the starting visibility is set here once.
        treeEmptyLabel.setVisible(getRoot().isLeaf());
        leftHamburgerTreeHeaderController.textProperty().bind((ObservableValue) I18N.createStringBinding("left_tab_smart_list_caps"));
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
