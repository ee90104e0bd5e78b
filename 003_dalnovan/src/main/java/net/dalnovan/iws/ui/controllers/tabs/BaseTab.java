/*
 * Gives a tab one icon for selected and one for unselected. It sets the icon matching the current
 * state now and swaps it on each selection change, building a new Image each time.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import javafx.scene.control.Tab;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public abstract class BaseTab
{
	protected void setTabAndIcons(Tab tab, String selected, String unselected)
	{
		tab.setOnSelectionChanged(event -> {
			if (tab.isSelected()) {
				tab.setGraphic(new ImageView(new Image(selected)));
			} else {
				tab.setGraphic(new ImageView(new Image(unselected)));
			}
		});

		if (tab.isSelected()) {
			tab.setGraphic(new ImageView(new Image(selected)));
		} else {
			tab.setGraphic(new ImageView(new Image(unselected)));
		}
	}
}
