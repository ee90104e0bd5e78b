/*
 * Controller for a favorite row in the tree. It loads its FXML layout, shows the favorite name or
 * placeholder text, and scales the label font from a remembered base size.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import net.dalnovan.iws.ui.components.Widget;

public class FavoriteItemController {

    @FXML private Label label;

    private double mDefaultTextSize;
    private String mFavoriteName;

    public static Widget<HBox, FavoriteItemController> create() throws IOException {
        final FXMLLoader loader = new FXMLLoader(FavoriteTreeItem.class.getResource("/layout/tree/items/tree_item_favorite.fxml"));
        return new Widget<>(loader.load(), loader.getController());
    }

    @FXML
    private void initalize() {
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setFavoriteName(String favoriteName) {
        mFavoriteName = favoriteName;
        if (mFavoriteName != null) {
            label.setText(mFavoriteName);
        } else {
            label.setText("No Content");
        }
    }

    public void setFontScale(final double scale) {
        // A base of 0 means none has been recorded yet. The label's current font size is then read
        // on the first call and kept, so later calls scale from the same base instead of
        // compounding.
        if (mDefaultTextSize == 0){
            mDefaultTextSize = label.getFont().getSize();
        }
        final double newFontSize = mDefaultTextSize * scale;
        // Example: base 12 and scale 1.25 give "-fx-font-size: 15.0", which replaces any earlier
        // inline style.
        label.setStyle("-fx-font-size: " + newFontSize);
    }
}
