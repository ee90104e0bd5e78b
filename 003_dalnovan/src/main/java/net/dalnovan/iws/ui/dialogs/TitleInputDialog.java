package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Title base template for receiving text input
 *
 */
public class TitleInputDialog extends TitleDialogBase
{
    private static Logger
        LOGGER = LogManager.getLogger(TitleInputDialog.class);

	private StringBinding
		mMessageBinding;

	private String
		mMessage;

	private TitleInputDialogController
		mController;

	/**
	 * Constructs the dialog and requires the parent and style to be set at the construction
	 *
	 * @param parent parent stage
	 * @param style style to render the title dialog with
	 */
	public TitleInputDialog(Stage parent, TitleStyle style)
	{
		super(parent, style);
	}

	/**
	 * Each call loads fresh content and replaces mController. The message must be set before this
	 * runs, because the setters below only store it.
	 */
	@Override
	public Node getContentArea()
	{
		Node node = null;
		try
		{
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/input_dialog.fxml"));

			node = loader.load();
			mController = loader.getController();
			// A binding takes precedence over a plain string. With neither, the message label
			// stays out of the layout.
			if (mMessageBinding != null)
			{
				mController.textPropertyMessage(mMessageBinding);
			}
			else if(mMessage != null)
			{
				mController.textPropertyMessage(mMessage);
			}
		}
		catch (IOException e)
		{
			LOGGER.error("Unable to load FXML", e);
		}
		// Returns null when the layout fails to load, and mController is then not replaced.
		return node;
	}

	/**
	 * Returns the text input
	 *
	 * @return text input
	 */
	String getTextInput()
	{
		// Requires getContentArea to have loaded the layout first.
		return mController.getTextInput();
	}

	/**
	 * Accepts the {@link StringBinding} to set as message text property on this dialog
	 *
	 * @param stringBinding binding for message text property
	 */
	void textPropertyMessage(StringBinding stringBinding)
	{
		mMessageBinding = stringBinding;
	}

	/**
	 * Accepts the string to set as the message
	 *
	 * @param message message to set
	 */
	void setMessage(String message)
	{
		mMessage = message;
	}

	/**
	 * Checks if text input is blank
	 *
	 * @return if text input from this controller is/are blank
	 */
	boolean isInputBlank()
	{
		// Besides returning the result, this turns a blank field red.
		return mController.isInputBlank();
	}

	/**
	 * Sets the button labels for this dialog
	 */
	@Override
	public void dialogSetup()
	{
		textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
		textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
	}

}
