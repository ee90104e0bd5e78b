/*
 * Paints a button in a given color while a blink is on, and restores its default look when the
 * blink is off or disposed. The constructor remembers the button's ImageView graphic and its
 * image. That lets turnOn swap in a light or dark icon that suits the background, and lets
 * restoreStyle put the remembered image back.
 */
package net.dalnovan.iws.ui.element.incident.actions;

import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.blink.BlinkListener;

public class BlinkingButtonStyle implements BlinkListener {

	private final Button button;
	private final String lightImagePath;
	private final String darkImagePath;
	private Color color;
	private ImageView imageView;
	/**
	 * Captured once in the constructor; turnOff and dispose put this image back.
	 */
	private Image originalImage;

	public BlinkingButtonStyle(Button button, Color color, String lightImagePath, String darkImagePath) {
		this.button = button;
		this.color = color;
		this.lightImagePath = lightImagePath;
		this.darkImagePath = darkImagePath;
		// Only an ImageView graphic gets its icon swapped; otherwise imageView stays null and only
		// the style changes.
		if (button.getGraphic() instanceof ImageView) {
			imageView = (ImageView) button.getGraphic();
			originalImage = imageView.getImage();
		}
	}

	/**
	 * Takes effect on the next turnOn; the style currently shown is not repainted.
	 */
	public final void setColor(Color color) {
		this.color = color;
	}

	@Override
	public void turnOn() {
		String textColor = ColorStyles.contrastTextColor(color);
		String backgroundColor = ColorStyles.toHex(color);
		button.styleProperty().setValue(
				"-fx-background-color: " + backgroundColor + "; " +
				"-fx-text-fill: " + textColor + "; ");

		if (imageView != null) {
			boolean isColorLight = ColorStyles.isLight(color);
			// A light background gets the dark icon and a dark background the light icon, matching
			// the contrasting text color.
			imageView.setImage(new Image(isColorLight ? darkImagePath : lightImagePath));
		}

	}

	@Override
	public void turnOff() {
		restoreStyle();
	}

	@Override
	public void dispose() {
		restoreStyle();
	}

	private void restoreStyle() {
		// An empty inline style drops both properties set in turnOn.
		button.styleProperty().setValue("");
		if (imageView != null) {
			imageView.setImage(originalImage);
		}
	}
}
