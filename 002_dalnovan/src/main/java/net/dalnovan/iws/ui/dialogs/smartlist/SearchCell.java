/*
 * List cell that renders each SearchItem by loading a fresh row layout and handing its icon index
 * and selection to the row controller. It wires both a cell-wide click handler and a checkbox
 * listener back to updateSelection, which keeps the SearchItem's selected flag in step with the
 * checkbox.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SearchCell extends ListCell<SearchItem>
{
	private static final Logger LOGGER = LogManager.getLogger(SearchCell.class);

	private ListView<?> mListView;

	public SearchCell(ListView<?> listView)
	{
		mListView = listView;
	}

	@Override
	public void updateItem(SearchItem item, boolean empty)
	{
		super.updateItem(item, empty);
		// The cell's preferred width tracks the list width minus 25, e.g. 275 for a 300-wide list.
		// A max width of Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, which caps the cell at
		// that width.
		prefWidthProperty().bind(mListView.widthProperty().subtract(25));
		setMaxWidth(Double.NEGATIVE_INFINITY);
		
		if (item != null)
		{
			FXMLLoader loader;
			Node root;

			try
			{
				loader = new FXMLLoader(getClass().getResource("/layout/shared/view/item_search_list_icons.fxml"));
				root = loader.load();

				ModifySearchListItemController controller = loader.<ModifySearchListItemController>getController();
				controller.setup(item.getIconIndex(), item.isSelected());

				setGraphic(root);

				setOnMouseClicked(new ItemClickHandler(this, controller));
				controller.setSelectionListener(new CellSelectionListener(this, controller));
			}
			catch (IOException error)
			{
				LOGGER.error("Unable to load fxml", error);
			}
		}
		else
		{
			// Empty cells drop their graphic, context menu and click handler.
			setGraphic(null);
			setContextMenu(null);
			setOnMouseClicked(null);
		}
	}

	/**
	 * Copies the row's checkbox state into the cell's current item.
	 */
	final void updateSelection(ModifySearchListItemController item)
	{
		boolean selected = item.isSelected();
		
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug(getItem().getIconIndex() + " is selected " + selected);
		}
		
		getItem().setSelected(selected);
	}
}
