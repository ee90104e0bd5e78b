/*
 * Supplies a tab pane and the name its selection is saved under.
 */
package net.dalnovan.iws.preferences;

import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;

public interface TabPaneHolder {
	String getUniqueTabName();

	DetachableTabPane getTabPane();

}
