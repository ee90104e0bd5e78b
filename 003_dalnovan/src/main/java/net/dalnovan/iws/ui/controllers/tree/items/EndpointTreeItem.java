/*
 * Tree value wrapping one Endpoint and the TreeItem that contains it. Dragging or copying the node
 * turns the endpoint ids found under the given TreeItem into invite clipboard content. The context
 * menu comes from the endpoint menu builder. The endpoint can be replaced through setEndpoint,
 * while the parent stays fixed from construction.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.util.ArrayList;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.controllers.tree.TreeMenuBuilder;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EndpointTreeItem extends BaseEdgeItem {

	private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
	private final Logger LOGGER = LogManager.getLogger(EndpointTreeItem.class);
	private final TreeItem mParentItem;
	private Endpoint mEndpoint;

	public EndpointTreeItem(Endpoint endpoint, TreeItem parent) {
		mEndpoint = endpoint;
		mParentItem = parent;
	}

	@Override
	public ClipboardContent getClipboardContent(TreeItem<EdgeTreeItem> treeItem) {
		// When treeItem holds an endpoint value, the walk adds only that endpoint's id, so the
		// result is a one-element array.
		String[] ids = inviteEndpointsUnderItem(treeItem, new ArrayList<>()).toArray(new String[0]);
		return EndpointDragSerializer.createInviteEndpoint(ids);
	}

	@Override
	public Image getDragImage() {
		return IconLoader.createEndpointDrag(mEndpoint);
	}

	public Endpoint getEndpoint() {
		return mEndpoint;
	}

	public void setEndpoint(Endpoint endpoint) {
		mEndpoint = endpoint;
	}

    @Override
    public String getLabel() {
        return mEndpoint.getName();
    }

    @Override
    public TreeType getTreeType() {
        return TreeType.ENDPOINT;
    }

	@Override
	public Endpoint.Type getEndpointType() {
		return mEndpoint.getType();
	}

    @Override
    public ContextMenu createContextMenu(final TreeView treeView, TreeItem treeItem) {
        return TreeMenuBuilder.createEndpointMenu(treeView, treeItem);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mEndpoint == null) ? 0 : mEndpoint.hashCode());
        if (mParentItem != null) {
            result += mParentItem.hashCode();
        }
        return result;
    }
}
