/*
 * Tree value for a group identified by an id and a name. Dragging or copying it collects the ids
 * of every endpoint beneath its TreeItem into one invite clipboard payload. The drag image is
 * built from the group name. Equality and hashing use both the id and the name, so two groups that
 * share a name but not an id are different.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.util.ArrayList;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.controllers.tree.TreeMenuBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupTreeItem extends BaseEdgeItem {

	private static final Logger LOGGER = LogManager.getLogger(GroupTreeItem.class);
	private final String mGroupId;
	private final String mGroupName;

	public GroupTreeItem(String groupId, String groupName) {
		mGroupId = groupId;
		mGroupName = groupName;
	}

	public String getGroupId() {
		return mGroupId;
	}

	@Override
	public ClipboardContent getClipboardContent(TreeItem<EdgeTreeItem> treeItem) {
		// The walk goes through all descendants, so endpoints in any nested node count as well. A
		// group with no endpoints below it yields an empty array.
		String[] ids = inviteEndpointsUnderItem(treeItem, new ArrayList<>()).toArray(new String[0]);
		return EndpointDragSerializer.createInviteEndpoint(ids);
	}

	@Override
	public Image getDragImage() {
		return IconLoader.createStringDrag(mGroupName);
	}

	@Override
	public String getLabel() {
	    return mGroupName;
	}

	@Override
	public TreeType getTreeType() {
		return TreeType.GROUP;
	}

	@Override
	public ContextMenu createContextMenu(final TreeView treeView, TreeItem treeItem) {
		return TreeMenuBuilder.createGroupMenu(treeView, treeItem);
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupTreeItem that = (GroupTreeItem) o;

        // The ids are compared first; a null id equals only another null id.
        if (mGroupId != null ? !mGroupId.equals(that.mGroupId) : that.mGroupId != null) {
            return false;
        }
        return mGroupName != null ? mGroupName.equals(that.mGroupName) : that.mGroupName == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 mix: id hash 2 and name hash 3 give 31*2+3 = 65. Null
        // fields count as 0.
        int result = mGroupId != null ? mGroupId.hashCode() : 0;
        result = 31 * result + (mGroupName != null ? mGroupName.hashCode() : 0);
        return result;
    }
}
