/*
 * Pairs a JavaFX node with the DisposableController that disposes it, so a list item can show the
 * node and later release it through that controller.
 */
package net.dalnovan.iws.ui.components.reorderablelist;

import javafx.scene.Node;

import net.dalnovan.iws.ui.components.DisposableController;

public class DisposableNode {
    private final Node mNode;
    private final DisposableController mDisposableController;

    public DisposableNode(Node node, DisposableController disposableController) {
        mNode = node;
        mDisposableController = disposableController;
    }

    public Node getNode() {
        return mNode;
    }

    public DisposableController getDisposableController() {
        return mDisposableController;
    }
}
