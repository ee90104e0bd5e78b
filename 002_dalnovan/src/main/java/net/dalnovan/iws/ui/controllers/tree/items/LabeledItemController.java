/*
 * Drives the FXML panel for placeholder rows, whose label text follows a StringBinding rather than
 * a fixed string. create loads the layout, and setFontScale scales the label from a base size
 * captured on first use.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import net.dalnovan.iws.ui.element.Pair2;

public class LabeledItemController {

    @FXML
    private Label label;

    private double mDefaultTextSize;

    /**
     * Creates a labeled panel and its controller, and inflates its structure
     *
     * @return              HBox and its controller.
     */
    public static Pair2<HBox, LabeledItemController> create() throws IOException {
        // Loads tree_item_labeled.fxml from the classpath root; IOException propagates to the
        // caller.
        final FXMLLoader loader = new FXMLLoader(NavigationTreeItem.class.getResource("/layout/tree/items/tree_item_labeled.fxml"));
        return new Pair2<>(loader.load(), loader.getController());
    }

    @FXML
    private void initalize() {
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setLabel(StringBinding aLabel) {
        if (aLabel != null) {
            // Binding keeps the label in step with the binding's value; a later bind replaces the
            // earlier one.
            label.textProperty().bind(aLabel);
        }
        else {
            label.setText("No Content");
        }
    }

    public void setFontScale(double aFontScale) {
        // The base size is read from the label while still zero, so every later scale multiplies
        // the same original. Base 12 at 2.0 gives -fx-font-size: 24.0.
        if (mDefaultTextSize == 0) {
            mDefaultTextSize = label.getFont().getSize();
        }

        label.setStyle("-fx-font-size: " + mDefaultTextSize * aFontScale);
    }

}
