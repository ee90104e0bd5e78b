/*
 * Shows a saved search name in a tree cell, with placeholder text for null, and scales the label
 * font from a baseline read once.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class SearchItemController {
    private String mSearchName;
    private double mDefaultTextSize;

    @FXML
    private Label label;

    @FXML
    private void initalize() {
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setSearchName(String searchName) {
        mSearchName = searchName;
        if (mSearchName != null)
            label.setText(mSearchName);
        else
            label.setText("No Content");
    }

    public void setFontScale(double scale) {
        // Zero means no baseline yet; once read it stays fixed, so a scale of 1 restores the
        // original size.
        if (mDefaultTextSize == 0) {
            mDefaultTextSize = label.getFont().getSize();
        }
        label.setStyle("-fx-font-size: " + (scale*mDefaultTextSize));
    }
}
