/*
 * Callback a row controller invokes when the user toggles its checkbox.
 */
package net.dalnovan.iws.ui.dialogs.smartlist;

public interface SelectionListener
{
	void onToggled();
}
