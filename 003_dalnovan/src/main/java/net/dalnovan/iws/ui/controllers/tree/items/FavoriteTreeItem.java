/*
 * Tree value for a named favorite. It returns null for both the drag image and the clipboard
 * content, and it takes its context menu from the favorites menu builder. Its identity is only its
 * name: two items with equal names, or both null, are equal and share a hash code, so they match
 * as keys in hashed collections.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.iws.ui.controllers.tree.TreeMenuBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FavoriteTreeItem extends BaseEdgeItem {

	private final Logger LOGGER = LogManager.getLogger(FavoriteTreeItem.class);
	private final String mFavoriteName;

    public FavoriteTreeItem(String favoriteName) {
        mFavoriteName = favoriteName;
    }

    @Override
	public ClipboardContent getClipboardContent(TreeItem<EdgeTreeItem> treeItem) {
		return null;
	}

	@Override
	public Image getDragImage() {
		return null;
	}

	@Override
	public String getLabel() {
	    return mFavoriteName;
	}

	@Override
	public TreeType getTreeType() {
		return TreeType.FAVORITE;
	}

	@Override
	public ContextMenu createContextMenu(final TreeView treeView, TreeItem treeItem) {
		return TreeMenuBuilder.createFavoritesMenu(treeView, treeItem);
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FavoriteTreeItem that = (FavoriteTreeItem) o;

        // The name comparison handles null and stays consistent with hashCode, which maps a null
        // name to 0.
        return mFavoriteName != null ? mFavoriteName.equals(that.mFavoriteName) : that.mFavoriteName == null;

    }

    @Override
    public int hashCode() {
        return mFavoriteName != null ? mFavoriteName.hashCode() : 0;
    }
}
