/*
 * Shows a navigation node's label in a tree cell, or placeholder text when no node is set, and
 * scales the label's font from a cached baseline size.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.commons.data.NavigationNode;

public class NavigationItemController {

    private NavigationNode mNavigationNode;
    private double mDefaultTextSize;

    @FXML
    private Label label;

    @FXML
    private void initalize() {
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setNavigationNode(NavigationNode node) {
        mNavigationNode = node;
        if (mNavigationNode != null)
            label.setText(mNavigationNode.getLabel());
        else
            label.setText("No Content");
    }

    public void setFontScale(double scale) {
        // The baseline is cached on first use, so later calls scale from it; for example, 12 with
        // scale 1.5 gives a style font size of 18.0.
        if (mDefaultTextSize == 0) {
            mDefaultTextSize = label.getFont().getSize();
        }
        scale = (mDefaultTextSize * scale);
        label.setStyle("-fx-font-size: " + scale);
    }
}
