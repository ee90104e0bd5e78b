/*
 * Controller for a navigation row. It loads its FXML layout, shows the node's label or placeholder
 * text, and scales the label font from a remembered base size that callers can also read.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.iws.ui.components.Widget;

public class NavigationItemController {

    @FXML private Label label;

    private NavigationNode mNavigationNode;
    private double mDefaultTextSize;

    public static Widget<HBox, NavigationItemController> create() throws IOException {
        final FXMLLoader loader = new FXMLLoader(NavigationItemController.class.getResource("/layout/tree/items/tree_item_navigation.fxml"));
        return new Widget<>(loader.load(), loader.getController());
    }

    @FXML
    private void initalize() {
        mDefaultTextSize = label.getFont().getSize();
    }

    /**
     * Returns 0 while no base size has been recorded; setFontScale records one on its first call
     * if needed.
     */
    public double getDefaultFontSize() {
        return mDefaultTextSize;
    }

    public void setNavigationNode(NavigationNode node) {
        mNavigationNode = node;
        if (mNavigationNode != null) {
            // Shows the node's label; a null node shows placeholder text instead.
            label.setText(mNavigationNode.getLabel());
        } else {
            label.setText("No Content");
        }
    }

    public void setFontScale(final double scale) {
        // The base size is read once when it is still 0, so repeated calls scale from one base.
        // Example: base 10 and scale 2 give 20.0.
        if (mDefaultTextSize == 0){
            mDefaultTextSize = label.getFont().getSize();
        }
        final double newFontSize = mDefaultTextSize * scale;
        label.setStyle("-fx-font-size: " + newFontSize);
    }
}
