/*
 * Fills a tree cell's label with a group name and resizes its font by a factor of the label's
 * first-read font size.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class GroupItemController {

    @FXML
    private Label label;

    private double mDefaultTextSize;

    @FXML
    private void initialize() {
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setGroupName(String groupName) {
        label.setText(groupName);
    }

    public void setFontScale(double scale) {
        // The baseline is cached once, so repeated calls scale from the same size instead of an
        // already scaled one.
        if (mDefaultTextSize == 0) {
            mDefaultTextSize = label.getFont().getSize();
        }
        label.setStyle("-fx-font-size: " + (mDefaultTextSize * scale));
    }

}
