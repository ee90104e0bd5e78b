package net.dalnovan.iws.ui.controllers.tree.components;

import javafx.scene.control.TreeItem;

/**
 * Predicate over tree items. It receives both the item and its value. True keeps the item, false
 * discards it.
 */
public interface ItemFilter {

    /**
     * Return true to keep this item, false to discard it
     *
     * @param aTreeItem The tree item to be filtered/allowed
     * @param aTreeData The data from the tree item
     * @return              False discards this item, true keeps this item
     */
    boolean allow(TreeItem<TreeItemData> aTreeItem, TreeItemData aTreeData);

}
