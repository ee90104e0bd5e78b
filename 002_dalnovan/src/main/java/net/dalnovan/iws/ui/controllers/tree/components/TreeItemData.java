package net.dalnovan.iws.ui.controllers.tree.components;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.iws.ui.controllers.tree.items.TreeItemType;

/**
 * Value held by each tree item. CTreeViewCell.updateItem throws for any implementing class it has
 * no branch for.
 */
public interface TreeItemData {

    /**
     * One list shared by every item that uses the default getPresence. Callers must not add to it.
     */
    List<Presence> emptyPresence = new ArrayList<>(0);

    /**
     * May return null when there is nothing to drag. The cell then sets no drag content.
     */
    ClipboardContent getDragContent(TreeItem<TreeItemData> aTreeItem);
    Image getImage();
    String getName();
    String getUuid();

    TreeItemType getType();
    ContextMenu getContextMenu(TreeView<TreeItemData> aTreeView, TreeItem<TreeItemData> aClickedItem);

    /**
     * Tells if this item is a single item rather than a folder
     *
     * @return              True if this item is not a folder, but a single item
     */
    boolean isLeaf();

    /**
     * Gets the item's presence data
     * @return the presence data, empty by default
     */
    default List<Presence> getAvailability() {
        return emptyPresence;
    }

}
