/*
 * Hosts a toast in its own transparent stage. getScene loads toast_msg.fxml and keeps its
 * controller, and show opens the stage and then starts the toast with this dialog as listener.
 * When the controller reports that the fade-out has finished, the dialog closes itself. Text,
 * image and length are fixed when the dialog is constructed.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ToastDialog extends BaseDialog implements ToastController.AnimationCompleteListener
{
	private static final Logger
			LOGGER = LogManager.getLogger(ToastDialog.class);

	private final StringBinding
			mBinding;

	private final Image
			mImage;

	private final ToastController.Toast
			mToast;

	private ToastController
			mToastController;

	public ToastDialog(Stage parent, StringBinding binding, Image image, ToastController.Toast toast)
	{
		super(parent);

		mBinding = binding;
		mImage = image;
		mToast = toast;
	}

	/**
	 * Text-only toast: the image is passed as null, so the controller hides and unmanages the
	 * image view.
	 */
	public ToastDialog(Stage parent, StringBinding binding, ToastController.Toast toast)
	{
		this(parent, binding, null, toast);
	}

	@Override
	protected Parent getScene()
	{
		Parent node = null;
		try
		{
			FXMLLoader
					loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/toast_msg.fxml"));

			node = loader.load();
			mToastController = loader.getController();
		}
		catch (IOException e)
		{
			LOGGER.error("Unable to load toast", e);
		}
		return node;
	}

	@Override
	protected StageStyle initializeStageStyle()
	{
		// A transparent stage has no window decorations, so only the toast box from the layout is
		// drawn.
		return StageStyle.TRANSPARENT;
	}

	@Override
	public void show()
	{
		super.show();

		// Shows the toast immediately with this dialog as listener so the controller can notify
		// this dialog when the storyboard is finished
		mToastController.show(this, mBinding, mImage, mToast);
	}

	@Override
	public void onAnimationComplete()
	{
		// End of the storyboard
		close();
	}
}
