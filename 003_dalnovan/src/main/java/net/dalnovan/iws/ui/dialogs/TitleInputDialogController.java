package net.dalnovan.iws.ui.dialogs;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

/**
 * Input dialog controller
 *
 */
public class TitleInputDialogController
{
	/**
	 * Input dialog user entry TextField
	 */
	@FXML private TextField inputDialogText;

	/**
	 * Message label to show on this dialog
	 */
	@FXML private Label inputDialogMessage;
	
	/**
	 * VBox add message seen above text input
	 */
	@FXML private VBox inputDialogVBox;

	/**
	 * Initialize called on load
	 */
	@FXML private void initialize()
	{
		// The message label starts detached so that no empty row shows above the input. The
		// setters insert it again.
		inputDialogVBox.getChildren().remove(inputDialogMessage);
	}

	/**
	 * Accepts the a {@link StringBinding} to set as the TextProperty on the message label
	 *
	 * @param stringBinding binding for the message text
	 */
	void textPropertyMessage(StringBinding stringBinding)
	{
		if (stringBinding != null)
		{
			// Index 0 puts the message above the text field. Call this only once per load, because
			// JavaFX rejects adding a node that is already a child.
			inputDialogVBox.getChildren().add(0,inputDialogMessage);
			inputDialogMessage.textProperty().bind(stringBinding);
		}
	}

	/**
	 * Accepts the text to set on message label
	 *
	 * @param message message text
	 */
	void textPropertyMessage(String message)
	{
		// There is no null check here: a null message still inserts the label, with no text.
		inputDialogVBox.getChildren().add(0,inputDialogMessage);
		inputDialogMessage.setText(message);
	}

	/**
	 * Returns the text input entered by the user
	 *
	 * @return text entered by user
	 */
	String getTextInput()
	{
		return inputDialogText.getText();
	}

	/**
	 * Checks if textInput is blank if its, highlights input text field and returns true
	 *
	 * @return true if text input is blank
	 */
	boolean isInputBlank()
	{
		boolean flag = false;
		// Blank means null, empty or whitespace only.
		if(StringUtils.isBlank(getTextInput()))
		{
			// This class never resets the style, so the red background stays once it is set.
			inputDialogText.setStyle("-fx-background-color: #ff8080;");
			flag = true;
		}

		return flag;
	}

}
