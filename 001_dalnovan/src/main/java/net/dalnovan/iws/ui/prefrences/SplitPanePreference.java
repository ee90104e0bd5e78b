/*
 * Supplies a split pane and the unique name that keys its divider positions.
 */
package net.dalnovan.iws.ui.prefrences;

import javafx.scene.control.SplitPane;

public interface SplitPanePreference {

	String getUniqueSplitPaneName();

	SplitPane getSplitPane();

}
