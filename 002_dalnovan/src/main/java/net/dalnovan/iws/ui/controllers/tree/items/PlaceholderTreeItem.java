/*
 * Backs a leaf tree node that only shows text. The name is read from a StringBinding on each call,
 * so it follows whatever the binding currently computes. The node returns null for its drag
 * content, image and context menu.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import javafx.beans.binding.StringBinding;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

public final class PlaceholderTreeItem implements TreeItemData {
    private final StringBinding labelBinding;

    public PlaceholderTreeItem(StringBinding labelBinding) {
        this.labelBinding = labelBinding;
    }

    public final StringBinding getLabelBinding() {
        return labelBinding;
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
        // The binding is evaluated each time, so the name changes whenever the binding's
        // dependencies change.
        return labelBinding.get();
    }

    @Override
    public final String getUuid() {
        // The id comes from this object's identity hash rather than from the text. Two
        // placeholders with equal text therefore normally get different ids, and an id can differ
        // between runs.
        return "labeled:" + hashCode();
    }

    @Override
    public final TreeItemType getType() {
        return TreeItemType.PLACEHOLDER;
    }

    @Override
    public final ContextMenu getContextMenu(TreeView<TreeItemData> treeView, TreeItem<TreeItemData> item) {
        return null;
    }

    @Override
    public final boolean isLeaf() {
        return true;
    }
}
