package net.dalnovan.iws.preferences;

import javafx.scene.control.SplitPane;

/**
 * Supplies a split pane and the name its divider positions use.
 */
public interface SplitPaneHolder {
	String getUniqueSplitPaneName();

	SplitPane getSplitPane();

	// When true, divider position changes are not saved
	default boolean preventSavingChanges() {
		return false;
	}
}
