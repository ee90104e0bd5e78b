/*
 * Draws a vertical level meter: a filled bar rises from the bottom to a fraction between 0 and 1,
 * and a stack of separator lines is laid over it. Two full-size VBoxes are anchored to all four
 * edges. The bar is added first and the separators second, so the separators draw on top. Changing
 * the separator count rebuilds the overlay.
 */
package net.dalnovan.iws.ui.controllers.incident.audio;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class AudioBar extends AnchorPane
{
	private static final String STYLE_AUDIO_BAR = "audio-bar";
	private static final String STYLE_AUDIO_BAR_SEPARATOR = "audio-bar-separator";

	private final ObjectProperty<Integer> mVerticalSeparatorCount = new SimpleObjectProperty<>();

	private VBox mVBoxSeparators;
	private VBox mVBoxPercentBar;

	public AudioBar()
	{
		this.getStyleClass().add(STYLE_AUDIO_BAR);

		mVBoxPercentBar = new VBox();
		AnchorPane.setTopAnchor(mVBoxPercentBar, 0.0);
		AnchorPane.setRightAnchor(mVBoxPercentBar, 0.0);
		AnchorPane.setBottomAnchor(mVBoxPercentBar, 0.0);
		AnchorPane.setLeftAnchor(mVBoxPercentBar, 0.0);

		this.getChildren().add(mVBoxPercentBar);

		mVBoxSeparators = new VBox();
		AnchorPane.setTopAnchor(mVBoxSeparators, 0.0);
		AnchorPane.setRightAnchor(mVBoxSeparators, 0.0);
		AnchorPane.setBottomAnchor(mVBoxSeparators, 0.0);
		AnchorPane.setLeftAnchor(mVBoxSeparators, 0.0);

		this.getChildren().add(mVBoxSeparators);

		// The listener is attached before the first value is set, so setting 9 builds the initial
		// nine segments.
		mVerticalSeparatorCount.addListener((observable, oldValue, newValue) -> refreshSeparators());
		mVerticalSeparatorCount.setValue(9);
	}

	public void setPercent(final double percent)
	{
		if (percent > 1 || percent < 0)
		{
			throw new IllegalArgumentException("Percent value must be between 0 and 1");
		}

		// Pushes the bar's top edge down by prefHeight × (1 − percent). With prefHeight 100 and
		// percent 0.25, the top anchor is 75 and the lower quarter is filled.
		AnchorPane.setTopAnchor(mVBoxPercentBar, this.getPrefHeight() * (1 - percent));
	}

	public void setColor(final AudioBarColor color)
	{
		mVBoxPercentBar.setStyle("-fx-background-color: " + color.getHexColor());
	}

	public ObjectProperty<Integer> verticalSeparatorCountProperty()
	{
		return mVerticalSeparatorCount;
	}

	private void refreshSeparators()
	{
		mVBoxSeparators.getChildren().clear();

		// A count of n yields 2n − 1 growing panes that alternate gap and separator. For 9 that is
		// 17 panes and 8 lines, giving 9 equal segments. A count of 0 yields no panes.
		for (int i = 0; i < mVerticalSeparatorCount.getValue() * 2 - 1; i++)
		{
			Pane pane = new Pane();
			VBox.setVgrow(pane, Priority.ALWAYS);

			if (i % 2 == 0)
			{
				pane.setStyle("-fx-background-color: transparent");
			}
			else
			{
				pane.getStyleClass().add(STYLE_AUDIO_BAR_SEPARATOR);
			}

			mVBoxSeparators.getChildren().add(pane);
		}
	}
}
