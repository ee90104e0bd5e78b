/*
 * Row data: an icon index shown by SearchCell and a selected flag it updates from the row
 * checkbox.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

public class SearchItem
{
	private String iconIndex;
	private boolean selected;
	
	public final String getIconIndex()
	{
		return iconIndex;
	}
	
	public final boolean isSelected()
	{
		return selected;
	}

	public final void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
