/*
 * ListView cell that draws a SearchContent item as a row loaded from FXML. The cell keeps the
 * item's selected flag in step with the row's checkbox. A click anywhere on the cell flips the
 * checkbox, and a click on the checkbox itself arrives through the row controller's listener; both
 * paths copy the checkbox state into the current item. Empty cells drop their graphic and click
 * handler.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

import java.io.IOException;

import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SearchCell extends ListCell<SearchContent> {
    private Logger LOGGER = LogManager.getLogger(SearchCell.class);

    private ListView<?> mListView;

    public SearchCell(ListView<?> listView) {
        mListView = listView;
    }

    @Override
    public void updateItem(SearchContent searchContent, boolean empty) {

        super.updateItem(searchContent, empty);

        // Width tracks the list minus 25 pixels, so a 300-pixel list gives a 275-pixel cell; the
        // binding is rebuilt on every update.
        this.prefWidthProperty().bind( (ObservableValue)mListView.widthProperty().subtract(25));
        this.setMaxWidth(Control.USE_PREF_SIZE);

        if (searchContent != null) {
            try {

                // A fresh layout and controller are loaded on every non-null update, so the
                // handlers below always refer to the current row's controller.
                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/layout/dialogs/smartlist/item_search_list_icons.fxml"));
                Node node = loader.load();
                ModifySearchListItemController controller = loader.getController();

                controller.setup(searchContent.getIconId(), searchContent.isSelected());

                setGraphic(node);
                // flipSelected does not notify the selection listener, so this handler writes the
                // state to the item itself.
                setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        controller.flipSelected();
                        updateSelection(controller);
                    }
                });

                controller.setSelectionListener(new ModifySearchListItemController.SelectionListener() {
                    @Override
                    public void onSelected(boolean isSelected) {
                        updateSelection(controller);
                    }
                });
            } catch (IOException e) {
                LOGGER.error("Unable to load fxml", e);
            }
        } else {
            setGraphic(null);
            setContextMenu(null);
            setOnMouseClicked(null);
        }
    }

    /**
     * Copies the checkbox state into the item the cell holds at event time, which is what
     * getIconFilter later reads.
     */
    private void updateSelection(ModifySearchListItemController controller) {
        boolean selection = controller.isSelected();
        LOGGER.debug(getItem().getIconId() + " is selected " + selection);
        getItem().setSelected(selection);
    }
}
