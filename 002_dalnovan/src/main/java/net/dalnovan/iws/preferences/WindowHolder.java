/*
 * Pairs a JavaFX stage with a title string for callers.
 */
package net.dalnovan.iws.preferences;

import javafx.stage.Stage;

public interface WindowHolder {
	String getTitle();

	Stage getStage();
}
