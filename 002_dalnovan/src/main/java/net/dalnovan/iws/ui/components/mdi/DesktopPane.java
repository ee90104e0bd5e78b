/*
 * Anchor-pane container that holds desktop windows, adding and removing them as its direct
 * children.
 */
package net.dalnovan.iws.ui.components.mdi;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

public class DesktopPane extends AnchorPane {

    public void addDesktopWindow(DesktopWindow dw) {
        getChildren().add(dw);
    }

    public void removeDesktopWindow(DesktopWindow dw) {
        final ObservableList<Node> children = getChildren();
        children.remove(dw);
    }

}
