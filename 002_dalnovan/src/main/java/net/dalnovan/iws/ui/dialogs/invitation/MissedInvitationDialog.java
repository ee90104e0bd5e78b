/*
 * Alert that tells the user how many invitations were missed, with Close, View and Help actions.
 * View posts a settings update through the application context before the base OK handling. Close
 * closes the dialog before the base cancel handling, and Help opens the missed-invitation help
 * page. showMissedCount sets the message text.
 */
package net.dalnovan.iws.ui.dialogs.invitation;

import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.HelpOpener;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MissedInvitationDialog extends MessageDialog
{
	@SuppressWarnings("unused")
	private static final Logger LOGGER = LogManager.getLogger(MissedInvitationDialog.class);


	public MissedInvitationDialog(Stage owner)
	{
		super(owner, AlertType.ALERT);
	}

	@Override
	public final void configure()
	{
		// Disable the normal dialog buttons.
		setCancelEnabled(false);
		// Help stays enabled while the stock OK and Cancel are replaced by the custom Close and
		// View buttons added below.
		setHelpEnabled(true);
		setOkEnabled(false);
		
		// Add the Cancel/Close button.
		Button closeButton = new Button();
		closeButton.textProperty().bind(LocaleManager.bindMessage("label_close"));
		closeButton.getStylesheets().add("/layout/dialogs/neutral_button.css");
		closeButton.setOnAction(event ->
		{
			onCancel();
		});
		addButton(closeButton);

		// Add the View button.
		Button viewButton = new Button();
		viewButton.textProperty().bind(LocaleManager.bindMessage("label_view"));
		viewButton.getStylesheets().add("/layout/dialogs/green_button.css");
		viewButton.setOnAction(event ->
		{
			onOk();
		});
		addButton(viewButton);

		// Set the dialog image.
		Image icon = new Image("/images/dialog_alerts/missed_invite.png");
		setTitleImage(icon);
		
		// Set the title.
		setTitleBinding(LocaleManager.bindMessage("title_missed_invitation"));
	}

	@Override
	public final void onOk()
	{
		ApplicationContext.getInstance().postSettingsUpdate();
		super.onOk();
	}

	@Override
	public final void onCancel()
	{
		close();
		super.onCancel();
	}

	@Override
	public final void onHelp()
	{
		HelpOpener.open(HelpPage.MISSED_INVITE);
		super.onHelp();
	}


	/**
	 * The count is turned into text and passed to the localized message, e.g. 3 becomes "3" in
	 * message_missed_invitations.
	 */
	public final void showMissedCount(int count)
	{
		setMessageBinding(LocaleManager.bindMessage("message_missed_invitations",
				Integer.toString(count)));
	}
}
