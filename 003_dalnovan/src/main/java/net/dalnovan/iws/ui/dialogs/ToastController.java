/*
 * Shows a short-lived toast inside an HBox. show binds the label text, shows or hides an optional
 * image and fades the box in over 333 ms. It then uses UiRunner to schedule a fade-out after 3000
 * or 5000 ms, and calls the listener handed to show once that fade-out finishes. The listener is
 * stored in a field because fadeOut runs later.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.animation.FadeTransition;
import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

import net.dalnovan.iws.application.UiRunner;

public class ToastController
{
	public enum Toast
	{
		SHORT,
		LONG
	}

	private static final int
		SHORT = 3000,
		LONG = 5000;

	private AnimationCompleteListener
		mListener;

	@FXML private Label toastLabel;
	@FXML private HBox toastHbox;
	@FXML private ImageView toastImageView;

	@FXML private void initialize()
	{
		toastHbox.setVisible(false);
	}

	public void show(ToastController.AnimationCompleteListener listener, StringBinding text, Image image, Toast toast)
	{
		// Set the listener so it can receive the onAnimationComplete() callback when the storyboard
		// is complete
		mListener = listener;

		// Clearing managed as well as visible takes the image view out of the HBox layout, so a
		// text-only toast leaves no empty gap where the image would sit.
		if (image == null)
		{
			toastImageView.setVisible(false);
			toastImageView.setManaged(false);
		}
		else
		{
			toastImageView.setVisible(true);
			toastImageView.setManaged(true);
			toastImageView.setImage(image);
		}

		toastHbox.setVisible(true);
		toastLabel.textProperty().bind(text);
		fadeIn();

		// Any value other than LONG, including null, keeps the 3000 ms short duration, because the
		// equals call is made on the LONG constant.
		int duration = SHORT;
		if (Toast.LONG.equals(toast))
		{
			duration = LONG;
		}
		UiRunner.runLater(this::fadeOut, duration);
	}

	private void fadeIn()
	{
		FadeTransition
			ft = new FadeTransition(Duration.millis(333), toastHbox);

		ft.setFromValue(0.0f);
		ft.setToValue(1.0f);
		ft.play();
	}

	private void fadeOut()
	{
		FadeTransition
			ft = new FadeTransition(Duration.millis(333), toastHbox);

		ft.setFromValue(1.0f);
		ft.setToValue(0.0f);
		ft.setOnFinished(action ->
		{
			mListener.onAnimationComplete();
		});
		ft.play();
	}

	public interface AnimationCompleteListener
	{
		void onAnimationComplete();
	}
}
