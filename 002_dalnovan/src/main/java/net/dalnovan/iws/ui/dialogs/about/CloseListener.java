/*
 * Single-method callback so a dialog can hand its close method to a controller.
 */
package net.dalnovan.iws.ui.dialogs.about;

public interface CloseListener
{
	void close();
}
