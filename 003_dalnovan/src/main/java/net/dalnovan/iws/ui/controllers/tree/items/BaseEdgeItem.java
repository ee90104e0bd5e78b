/*
 * A shared depth-first walk that collects the endpoint ids under a tree node; the item types that
 * build invite clipboard content call it.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.util.List;

import javafx.scene.control.TreeItem;

public abstract class BaseEdgeItem implements EdgeTreeItem {

    @Override
    public List<String> inviteEndpointsUnderItem(TreeItem<EdgeTreeItem> treeItem, List<String> list) {
        // An endpoint node adds its own id and stops there. Any other node recurses into each
        // child in order, so ids come out in tree order, and a node with no endpoints below adds
        // nothing.
        if (TreeType.ENDPOINT.equals(treeItem.getValue().getTreeType())) {
            EndpointTreeItem endpointTreeItem = (EndpointTreeItem) treeItem.getValue();
            list.add(endpointTreeItem.getEndpoint().getEndpointId());
        } else if (treeItem.getChildren().size() > 0) {
            for (TreeItem<EdgeTreeItem> temp : treeItem.getChildren()) {
                inviteEndpointsUnderItem(temp, list);
            }
        }
        return list;
    }
}
