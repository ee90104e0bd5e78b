/*
 * Renders each ResourceChannel in a list by loading channel_selection_item.fxml and handing the
 * item to that layout's SelectExternalChannelItemController. Cells with a null item clear their
 * graphic.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

import net.dalnovan.eii.client.event.invite.ResourceChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ChannelSelectionCell extends ListCell<ResourceChannel> {
	private static final Logger LOGGER = LogManager.getLogger(ChannelSelectionCell.class);
	private final ListView<ResourceChannel> mListView;
	public ChannelSelectionCell(ListView<ResourceChannel> listView) {
		mListView = listView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateItem(ResourceChannel item, boolean empty) {
		super.updateItem(item, empty);
		// The width tracks the list width minus 25 and is re-bound on every update.
		// NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the maximum width follows the preferred
		// width.
		prefWidthProperty().bind(mListView.widthProperty().subtract(25));
		setMaxWidth(Double.NEGATIVE_INFINITY);
		if (item != null) {
			// A fresh FXML load runs on every update with a non-null item. If loading fails, the
			// error is logged and the previous graphic stays.
			FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/layout/dialogs/view/channel_selection_item.fxml"));
			Node singeItem = null;
			try {
				singeItem = loader.load();
				SelectExternalChannelItemController controller = loader.getController();
				controller.setChannel(item);
				setGraphic(singeItem);
			} catch (IOException e) {
				LOGGER.error("Unable to load fxml", e);
			}

		} else {
			setGraphic(null);
		}
	}
}
