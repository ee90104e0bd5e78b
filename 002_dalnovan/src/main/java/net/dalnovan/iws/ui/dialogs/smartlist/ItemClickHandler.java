/*
 * Lets a click anywhere on a search list row toggle its checkbox, then copies the new state into
 * the row's SearchItem through the cell.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ItemClickHandler implements EventHandler<MouseEvent>
{
	private ModifySearchListItemController itemController;
	private SearchCell cell;

	ItemClickHandler(SearchCell cell, ModifySearchListItemController controller)
	{
		this.cell = cell;
		this.itemController = controller;
	}

	@Override
	public final void handle(MouseEvent event)
	{
		itemController.flipSelected();
		cell.updateSelection(itemController);
	}
}
