/*
 * Supplies the data behind a tree node that groups endpoints, with a fixed key as its id and a
 * label used as both name and drag image. Dragging the node asks TreeContextMenus.collectEndpoints
 * for the endpoint ids under the tree item and packs them into invite clipboard content through
 * EndpointDragSerializer. Its context menu is also built by TreeContextMenus.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.util.ArrayList;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.iws.ui.ImageLoader;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.controllers.tree.TreeContextMenus;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NavigationTreeItem implements TreeItemData {
    private static final Logger LOGGER = LogManager.getLogger(NavigationTreeItem.class);
    private final String parent;
    private final String key;
    private final String label;
    private final boolean showContextMenu;

    /**
     * parent is only stored and returned by getParent. showMenu is passed unchanged to
     * buildListContextMenu each time a menu is requested.
     */
    public NavigationTreeItem(final String parent, final String key, final String label, final boolean showMenu) {
        this.parent = parent;
        this.key = key;
        this.label = label;
        this.showContextMenu = showMenu;
    }

    public final String getParent() {
        return parent;
    }

    @Override
    public final boolean isLeaf() {
        // This always returns false, whatever children the tree item currently has.
        return false;
    }

    @Override
    public final ClipboardContent getDragContent(final TreeItem<TreeItemData> item) {
        // The zero-length array only fixes the element type; toArray creates an array of the
        // needed size from the collected list.
        String[] eids = TreeContextMenus.collectEndpoints(item, new ArrayList<>()).toArray(new String[0]);
        return EndpointDragSerializer.createInviteContent(eids);
    }

    @Override
    public final Image getImage() {
        return ImageLoader.navigationDragImage(label);
    }

    @Override
    public final String getName() {
        return label;
    }

    @Override
    public final String getUuid() {
        return key;
    }

    @Override
    public final TreeItemType getType() {
        return TreeItemType.NAVIGATION;
    }

    @Override
    public final ContextMenu getContextMenu(final TreeView<TreeItemData> treeView, final TreeItem<TreeItemData> item) {
        return TreeContextMenus.buildListContextMenu(treeView, item, showContextMenu);
    }
}
