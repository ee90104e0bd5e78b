/*
 * Drives the FXML panel for search rows, setting its label text and scaling the label font from a
 * base size captured on first use.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import net.dalnovan.iws.ui.element.Pair2;

public class SearchItemController {

    @FXML private Label label;

    private double mDefaultTextSize;

    /**
     * Creates a search panel and its controller, and inflates its structure
     *
     * @return              HBox and its controller.
     */
    public static Pair2<HBox, SearchItemController> create() throws IOException {
        // Loads tree_item_search.fxml from the classpath root; IOException propagates to the
        // caller.
        final FXMLLoader loader = new FXMLLoader(NavigationTreeItem.class.getResource("/layout/tree/items/tree_item_search.fxml"));
        return new Pair2<>(loader.load(), loader.getController());
    }

    @FXML
    private void initalize() {
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setLabel(String aLabel) {
        // A null label shows placeholder text instead of leaving the previous text.
        if (aLabel != null) {
            label.setText(aLabel);
        }
        else {
            label.setText("No Content");
        }
    }

    public void setFontScale(double aFontScale) {
        // Captures the base once while it is zero, so repeated calls do not compound. Base 10 at
        // 1.5 gives -fx-font-size: 15.0.
        if (mDefaultTextSize == 0) {
            mDefaultTextSize = label.getFont().getSize();
        }

        label.setStyle("-fx-font-size: " + mDefaultTextSize * aFontScale);
    }

    /**
     * Yields 0 until setFontScale has captured the base size.
     */
    public double getDefaultFontSize() {
        return mDefaultTextSize;
    }

}
