/*
 * Forwards a checkbox toggle in a search list row to its cell, which copies the checkbox state
 * into the row's SearchItem.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

final class CellSelectionListener implements SelectionListener
{
	private ModifySearchListItemController itemController;
	private SearchCell cell;

	CellSelectionListener(SearchCell cell, ModifySearchListItemController itemController)
	{
		this.cell = cell;
		this.itemController = itemController;
	}

	@Override
	public final void onToggled()
	{
		cell.updateSelection(itemController);
	}
}
