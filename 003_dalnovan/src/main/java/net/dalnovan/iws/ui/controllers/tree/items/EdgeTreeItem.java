/*
 * Contract for the value held by each TreeItem in these trees. Each item supplies its label, its
 * tree type, a drag image, clipboard content and a context menu, and it can gather the endpoint
 * ids beneath a node.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.commons.data.Endpoint;

public interface EdgeTreeItem {
    ClipboardContent getClipboardContent(TreeItem<EdgeTreeItem> treeItem);
    Image getDragImage();
    String getLabel();
    TreeType getTreeType();
    /**
     * Items that don't wrap an endpoint keep this default of UNKNOWN; endpoint items override it.
     */
    default Endpoint.Type getEndpointType() {
        return Endpoint.Type.UNKNOWN;
    }
    ContextMenu createContextMenu(final TreeView treeView, TreeItem<EdgeTreeItem> treeItem);
    /**
     * The caller passes in the list to fill and gets the same list back, so recursive calls share
     * one accumulator.
     */
    List<String> inviteEndpointsUnderItem(TreeItem<EdgeTreeItem> treeItem, List<String> list);
}
