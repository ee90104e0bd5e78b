/*
 * Drives the FXML panel for a favorite group row. It sets the group name on a label and scales
 * that label's font from the size captured when the layout was loaded.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import net.dalnovan.iws.ui.element.Pair2;

public class FavoriteItemController {

    @FXML private Label label;

    private double mDefaultTextSize;
    private String mFavoriteName;

    /**
     * Creates a favorite panel and its controller, and inflates its structure
     *
     * @return              HBox and its controller.
     */
    public static Pair2<HBox, FavoriteItemController> create() throws IOException {
        // The layout path is resolved from the classpath root through FavoriteItem's class.
        final FXMLLoader loader = new FXMLLoader(FavoriteItem.class.getResource("/layout/tree/items/tree_item_favorite.fxml"));
        return new Pair2<>(loader.load(), loader.getController());
    }

    @FXML
    private void initialize() {
        // Records the unscaled font size right after FXML injection.
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setFavoriteName(String aFavoriteName) {
        mFavoriteName = aFavoriteName;

        // A null name shows placeholder text instead of leaving the previous name.
        if (mFavoriteName != null) {
            label.setText(mFavoriteName);
        }
        else {
            label.setText("No Content");
        }
    }

    public void setFontScale(double aFontScale) {
        // Captures the base size if it is still zero, then scales it. Base 12 at 1.5 gives
        // -fx-font-size: 18.0, which replaces the label's whole inline style.
        if (mDefaultTextSize == 0) {
            mDefaultTextSize = label.getFont().getSize();
        }

        label.setStyle("-fx-font-size: " + mDefaultTextSize * aFontScale);
    }

}
