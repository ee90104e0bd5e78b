/*
 * Shows a favorite's name, or "No Content" when the name is null, and scales the label's font from
 * a base size.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class FavoriteItemController {

    private String mFavoriteName;
    private double mDefaultTextSize;

    @FXML
    private Label label;

    @FXML
    private void initalize() {
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setFavoriteName(String favoriteName) {
        mFavoriteName = favoriteName;
        if(mFavoriteName != null) {
            label.setText(mFavoriteName);
        } else {
            label.setText("No Content");
        }
    }

    public void setFontScale(double scale) {
        // Example: a base of 12 at scale 1.25 sets "-fx-font-size: 15.0". A zero base is first
        // re-read from the label.
        if(mDefaultTextSize == 0) {
            mDefaultTextSize = label.getFont().getSize();
        }
        scale = mDefaultTextSize*scale;
        label.setStyle("-fx-font-size: " + scale);
    }
}
