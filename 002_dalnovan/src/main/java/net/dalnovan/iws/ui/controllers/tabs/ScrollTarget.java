/*
 * Callback a row uses to ask its container to scroll to a node.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import javafx.scene.Node;

public interface ScrollTarget {
    void scrollTo(Node scrollToNode);
}
