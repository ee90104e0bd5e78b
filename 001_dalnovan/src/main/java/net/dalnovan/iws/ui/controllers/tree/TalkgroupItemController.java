/*
 * Shows a talkgroup's name in a tree cell, or placeholder text for null, and scales the label font
 * from a cached baseline size.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.commons.data.Talkgroup;

public class TalkgroupItemController {

    @FXML
    private Label label;

    private double mDefaultTextSize;

    @FXML
    private void initalize() {
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setTalkgroup(Talkgroup talkgroup) {
        if (talkgroup != null)
            label.setText(talkgroup.getName());
        else
            label.setText("No Content");
    }

    public void setFontScale(double scale) {
        if (mDefaultTextSize == 0) {
            mDefaultTextSize = label.getFont().getSize();
        }
        // Replaces the label's whole inline style with only the font size; for example, baseline
        // 10 and scale 2 give 20.0.
        label.setStyle("-fx-font-size: " + (scale*mDefaultTextSize));
    }
}
