/*
 * Wraps a DisposableNode as a list entry that also carries a drag flag and a string id.
 */
package net.dalnovan.iws.ui.components.reorderablelist;

import javafx.scene.Node;

public class ReorderableItem {
    private DisposableNode mNode;
    private boolean mIsDragging;
    private String mId;

    /**
     * Leaves the node null; setNode must be called before getNode or dispose.
     */
    public ReorderableItem() {}

    public ReorderableItem(DisposableNode node) {
        this.mNode = node;
    }

    public Node getNode() {
        return mNode.getNode();
    }

    public void setNode(DisposableNode node) {
        this.mNode = node;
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

    /**
     * Delegates to the controller of the wrapped node.
     */
    public void dispose() {
        mNode.getDisposableController().dispose();
    }
}
