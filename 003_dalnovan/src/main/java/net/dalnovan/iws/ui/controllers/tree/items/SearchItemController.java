/*
 * Controller for a saved-search row. It loads its FXML layout, shows the search name or
 * placeholder text, and scales the label font from a remembered base size.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import net.dalnovan.iws.ui.components.Widget;

public class SearchItemController {

    @FXML private Label label;

    private double mDefaultTextSize;
    private String mSearchName;

    public static Widget<HBox, SearchItemController> create() throws IOException {
        final FXMLLoader loader = new FXMLLoader(SearchItemController.class.getResource("/layout/tree/items/tree_item_search.fxml"));
        return new Widget<>(loader.load(), loader.getController());
    }

    @FXML
    private void initalize() {
        mDefaultTextSize = label.getFont().getSize();
    }

    public void setSearchName(String searchName) {
        mSearchName = searchName;
        // A null name shows placeholder text instead of an empty label.
        if (mSearchName != null) {
            label.setText(mSearchName);
        } else {
            label.setText("No Content");
        }
    }

    public void setFontScale(final double scale) {
        // A base of 0 means none has been recorded yet, so it is read from the label once and
        // reused. Example: scale 2 on a base of 15 gives 30.0.
        if (mDefaultTextSize == 0){
            mDefaultTextSize = label.getFont().getSize();
        }
        label.setStyle("-fx-font-size: " + (scale * mDefaultTextSize));
    }
}
