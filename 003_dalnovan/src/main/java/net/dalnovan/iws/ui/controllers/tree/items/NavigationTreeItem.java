/*
 * Tree value wrapping a NavigationNode together with the EdgeTreeItem of its parent. Dragging or
 * copying collects the endpoint ids under its TreeItem into invite clipboard content. The drag
 * image is built from the node's label, and the context menu comes from the navigation menu
 * builder. Identity depends on both the node and the parent item, so the same node under different
 * parents gives distinct items.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.util.ArrayList;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.controllers.tree.TreeMenuBuilder;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NavigationTreeItem extends BaseEdgeItem {

	private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
	private final Logger LOGGER = LogManager.getLogger(NavigationTreeItem.class);
	private final NavigationNode mNavNode;
	private final EdgeTreeItem mParent;

	public NavigationTreeItem(NavigationNode navigationNode, final EdgeTreeItem parent) {
		mNavNode = navigationNode;
		mParent = parent;
	}

	public NavigationNode getNavNode() {
		return mNavNode;
	}

	@Override
	public ClipboardContent getClipboardContent(TreeItem<EdgeTreeItem> treeItem) {
		// The walk recurses through every descendant TreeItem, so all endpoints in the subtree end
		// up in one invite.
		String[] ids = inviteEndpointsUnderItem(treeItem, new ArrayList<>()).toArray(new String[0]);
		return EndpointDragSerializer.createInviteEndpoint(ids);
	}

	@Override
	public Image getDragImage() {
		return IconLoader.createStringDrag(mNavNode.getLabel());
	}

	public NavigationNode getNavigationNode() {
		return mNavNode;
	}

	@Override
	public String getLabel() {
		// A missing node yields a null label instead of failing.
		String label = null;
		if (mNavNode != null) {
			label = mNavNode.getLabel();
		}
		return label;
	}

	@Override
	public TreeType getTreeType() {
		return TreeType.NAVIGATION;
	}

	@Override
	public ContextMenu createContextMenu(final TreeView treeView, TreeItem treeItem) {
		return TreeMenuBuilder.createNavigationMenu(treeView, treeItem);
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NavigationTreeItem that = (NavigationTreeItem) o;

        // Nodes are compared first, then parents by their own equals, so equality chains up
        // through the parent items.
        if (mNavNode != null ? !mNavNode.equals(that.mNavNode) : that.mNavNode != null) {
            return false;
        }
        return mParent != null ? mParent.equals(that.mParent) : that.mParent == null;
    }

    @Override
    public int hashCode() {
        // Hashes the node's label rather than the node itself, then mixes in the parent's hash.
        // Example: label hash 7 and parent hash 1 give 31*7+1 = 218.
        int result = mNavNode != null ? mNavNode.getLabel().hashCode() : 0;
        result = 31 * result + (mParent != null ? mParent.hashCode() : 0);
        return result;
    }
}
