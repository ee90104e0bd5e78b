/*
 * Pairs a JavaFX node with the controller responsible for it, so a list entry can show the node
 * and later dispose of it through that controller.
 */
package net.dalnovan.iws.ui.components.reorderablelist;

import javafx.scene.Node;

import net.dalnovan.iws.ui.element.DisposableController;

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
