/*
 * Tree value for a saved search, identified only by its name. It returns null for both the
 * clipboard content and the drag image, and it takes its context menu from the search menu
 * builder. Two items with equal names, or both null, are equal and have matching hash codes.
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

public class SearchTreeItem extends BaseEdgeItem {

	private final Logger LOGGER = LogManager.getLogger(SearchTreeItem.class);
	private final String mSearchName;

	public SearchTreeItem(String searchName) {
		mSearchName = searchName;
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
	    return mSearchName;
	}

	@Override
	public TreeType getTreeType() {
		return TreeType.SEARCH;
	}

	@Override
	public ContextMenu createContextMenu(final TreeView treeView, TreeItem treeItem) {
		return TreeMenuBuilder.createSearchMenu(treeView, treeItem);
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchTreeItem that = (SearchTreeItem) o;

        // The comparison handles null and stays consistent with hashCode, which maps a null name
        // to 0.
        return mSearchName != null ? mSearchName.equals(that.mSearchName) : that.mSearchName == null;

    }

    @Override
    public int hashCode() {
        return mSearchName != null ? mSearchName.hashCode() : 0;
    }
}
