/*
 * Builds the About dialog's content from an FXML layout and connects the layout's controller back
 * to this dialog, so the controller's OK button closes the dialog through close().
 */
package net.dalnovan.iws.ui.dialogs.about;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.dialogs.AbstractDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AboutDialog extends AbstractDialog
{
	private static final Logger LOGGER = LogManager.getLogger(AboutDialog.class);

	
	
	public AboutDialog(Stage owner)
	{
		super(owner);
	}

	/**
	 * Returns null when the layout cannot be loaded; the failure is only logged.
	 */
	@Override
	final protected Parent createContent()
	{
		FXMLLoader loader;
		Parent parent = null;
		
		try
		{
			loader = new FXMLLoader(this.getClass().getResource("/layout/dialogs/about/about_dialog.fxml"));
			parent = loader.load();
			
			AboutDialogController controller = loader.<AboutDialogController>getController();
			controller.setOnCloseRequest(this::close);
		}
		catch (IOException error)
		{
			LOGGER.error("Unable to create license info dialog", error);
		}
		
		return parent;
	}
}
