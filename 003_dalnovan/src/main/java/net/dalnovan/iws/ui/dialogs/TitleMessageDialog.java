package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.DoubleProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Title dialog that shows one message label, with only the OK button visible.
 */
public class TitleMessageDialog extends TitleDialogBase
{
	private Logger
		LOGGER = LogManager.getLogger(TitleMessageDialog.class);

	private TitleMessageDialogController
		mController;

	private StringBinding
		mMessageBinding;

	private String
		mMessage;

	/**
	 * Constructs the dialog and requires the parent and style to be set at the construction
	 *
	 * @param parent parent stage
	 * @param style style to render the title dialog with
	 */
	public TitleMessageDialog(Stage parent, TitleStyle style)
	{
		super(parent, style);
	}

	@Override
	public Node getContentArea()
	{
		Node node = null;
		try
		{
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/message_dialog.fxml"));
			node = loader.load();
			mController = loader.getController();

			// A binding takes precedence. Otherwise the plain string is used, and if it is null
			// the label stays empty.
			if (mMessageBinding != null)
			{
				mController.setAlert(mMessageBinding);
			}
			else
			{
				mController.setAlert(mMessage);
			}
		}
		catch (IOException e)
		{
			LOGGER.error("Unable to load alert dialog", e);
		}

		return node;
	}

	@Override
	public void dialogSetup()
	{
		setCancelVisible(false);
		// Cancel is hidden but still given its text.
		textPropertyCancelButton(I18N.createStringBinding("button_cancel"));
		textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
	}

	/**
	 * Accepts the string binding for setting text on the dialog
	 *
	 * @param message message to set on the dialog
	 */
	public void textPropertyMessage(StringBinding message)
	{
		mMessageBinding = message;
		// A binding given after load updates the label at once. The String overload only stores
		// its value, so it must be called before getContentArea.
		if (mController != null)
		{
			mController.setAlert(mMessageBinding);
		}
	}

	/**
	 * If the string binding isn't set then the message will be set from this method
	 *
	 * @param message message to set on the dialog
	 */
	public void textPropertyMessage(String message)
	{
		mMessage = message;
	}

	/**
	 * Pref width of the message label
	 *
	 * @return the pref width property of the message label
	 */
	public DoubleProperty messagePrefWidthProperty()
	{
		// Requires getContentArea to have loaded the layout; before that, mController is null.
		return mController.prefWidthProperty();
	}
}
