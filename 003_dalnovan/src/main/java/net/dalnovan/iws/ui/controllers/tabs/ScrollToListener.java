/*
 * Callback that takes a node to bring into view in a list.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import javafx.scene.Node;

public interface ScrollToListener {
    void scrollTo(Node node);
}
