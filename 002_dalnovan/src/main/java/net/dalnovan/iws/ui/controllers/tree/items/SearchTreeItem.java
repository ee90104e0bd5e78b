/*
 * Backs a tree node for a search query. The query text serves as both name and id. The node is
 * always a branch with a search-specific context menu, and it has no drag content or image.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.iws.ui.controllers.tree.TreeContextMenus;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

public final class SearchTreeItem implements TreeItemData {
    private final String label;

    /**
     * A null query makes both getName and getUuid return null.
     */
    public SearchTreeItem(final String query) {
        this.label = query;
    }

    @Override
    public final ClipboardContent getDragContent(TreeItem<TreeItemData> item) {
        return null;
    }

    @Override
    public final Image getImage() {
        return null;
    }

    @Override
    public final String getName() {
        return label;
    }

    @Override
    public final String getUuid() {
        // Because the query is the id, two search nodes with the same query share one id.
        return label;
    }

    @Override
    public final TreeItemType getType() {
        return TreeItemType.SEARCH;
    }

    @Override
    public final ContextMenu getContextMenu(TreeView<TreeItemData> treeView, TreeItem<TreeItemData> item) {
        return TreeContextMenus.buildSearchContextMenu(treeView, item);
    }

    @Override
    public final boolean isLeaf() {
        return false;
    }
}
