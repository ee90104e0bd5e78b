/*
 * Controller for a group row. It loads its FXML layout, shows the group name, and scales the label
 * font from a base size recorded at initialize.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import net.dalnovan.iws.ui.components.Widget;

public class GroupItemController {

    @FXML private Label label;

    private double mDefaultTextSize;

    public static Widget<HBox, GroupItemController> create() throws IOException {
        final FXMLLoader loader = new FXMLLoader(GroupItemController.class.getResource("/layout/tree/items/tree_item_group.fxml"));
        return new Widget<>(loader.load(), loader.getController());
    }

    @FXML
    private void initialize() {
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setGroupName(String groupName) {
        // No placeholder is set here; the name goes to the label exactly as given, null included.
        label.setText(groupName);
    }


    public void setFontScale(final double scale) {
        // If the base size is still 0 it is read from the label first. The result is an inline
        // font size, for example 14 * 1.5 = 21.0.
        if (mDefaultTextSize == 0) mDefaultTextSize = label.getFont().getSize();
        label.setStyle("-fx-font-size: " + (mDefaultTextSize * scale));
    }
}
