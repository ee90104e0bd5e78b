/*
 * Holds one entry of a reorderable list: a node wrapper, an id and a flag marking whether it is
 * being dragged. getNode and dispose both go through the wrapper, so it must be set by constructor
 * or setNode first.
 */
package net.dalnovan.iws.ui.components.reorderablelist;

import javafx.scene.Node;

public class ReorderableItem {

    private DisposableNode mNode;
    private boolean mIsDragging;
    private String mId;

    public ReorderableItem() {}

    public ReorderableItem(DisposableNode node) {
        mNode = node;
    }

    public Node getNode() {
        return mNode.getNode();
    }

    public void setNode(DisposableNode node) {
        mNode = node;
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public void setDragging(boolean dragging) {
        mIsDragging = dragging;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void dispose() {
        // Cleanup is delegated entirely to the controller paired with the node.
        mNode.getDisposableController().dispose();
    }
}
