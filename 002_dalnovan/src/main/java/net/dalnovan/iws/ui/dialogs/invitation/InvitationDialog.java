/*
 * Shows an incoming invitation with Reject, Ignore and Accept buttons in place of the stock dialog
 * buttons, and passes the collaboration and inviter to the FXML controller for display.
 * configure() stores the application context, and each handler skips its server call while that is
 * null, so configure() must run first for any button to reach the server. Accept accepts the
 * invitation and raises the main window, and Reject declines it. Ignore and closing both dismiss
 * the invitation through the service runner by its UUID.
 */
package net.dalnovan.iws.ui.dialogs.invitation;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.TitleDialogBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A custom dialog used to display an alert pertaining to
 * incoming Invitations.
 */
public class InvitationDialog extends TitleDialogBase
{
	/**
	 * The Logger instance.
	 */
	private static final Logger LOGGER = LogManager.getLogger(InvitationDialog.class);


	/**
	 * The invitation.
	 */
	private final Invitation invitation;

	/**
	 * The collaboration being offered.
	 */
	private final Collaboration collaboration;

	/**
	 * The inviter's identity.
	 */
	private final Identity identity;
	
	/**
	 * Set in configure(); null before that.
	 */
	private ApplicationContext core;
	
	
	/**
	 * Constructs the Dialog.
	 * 
	 * @param owner The window that initiated this dialog.
	 * @param invitation The invitation.
	 * @param collaboration The collaboration being offered.
	 * @param identity The inviter's identity.
	 */
	public InvitationDialog(Stage owner, Invitation invitation, Collaboration collaboration, Identity identity)
	{
		super(owner, AlertType.ALERT);
		this.invitation = invitation;
		this.collaboration = collaboration;
		this.identity = identity;
	}

	/**
	 * Returns the invitation given to the constructor.
	 */
	public final Invitation isOwnerOnScreen()
	{
		return invitation;
	}
	
	@Override
	public final void configure()
	{
		core = ApplicationContext.getInstance();

		// Disable the normal dialog buttons.
		setNeutralEnabled(false);
		setCancelEnabled(false);
		setOkEnabled(false);
		
		// Add the Reject button.
		Button rejectButton = new Button();
		rejectButton.textProperty().bind(LocaleManager.bindMessage("button_invitation_reject"));
		rejectButton.getStylesheets().add("/layout/dialogs/red_button.css");
		rejectButton.setOnAction(event ->
		{
			onCancel();
		});
		addButton(rejectButton);
		
		// Add the Ignore button.
		Button ignoreButton = new Button();
		ignoreButton.textProperty().bind(LocaleManager.bindMessage("button_invitation_ignore"));
		ignoreButton.getStylesheets().add("/layout/dialogs/neutral_button.css");
		ignoreButton.setOnAction(event ->
		{
			onNeutral();
		});
		addButton(ignoreButton);
		
		// Add the Accept button.
		Button acceptButton = new Button();
		acceptButton.textProperty().bind(LocaleManager.bindMessage("button_invitation_accept"));
		acceptButton.getStylesheets().add("/layout/dialogs/green_button.css");
		acceptButton.setOnAction(event ->
		{
			onOk();
		});
		addButton(acceptButton);
		
		// Set the dialog image.
		Image icon = new Image("/images/dialog_alerts/new_invite.png");
		setTitleImage(icon);
		
		// Set the title.
		setTitleBinding(LocaleManager.bindMessage("title_new_invitation"));
	}

	@Override
	public final Node buildStage()
	{
        // Returns null if the layout fails to load; the error is only logged and the controller
        // never receives the collaboration or identity.
        LOGGER.debug("Showing InvitationDialog");

    	FXMLLoader loader;
		Node root = null;
		
		try
		{
			loader = new FXMLLoader(getClass().getResource("/layout/dialogs/invitation/invitation.fxml"));
			root = loader.load();

			InvitationController controller = loader.<InvitationController>getController();
			controller.setInvitation(collaboration, identity);
		}
		catch(IOException error)
		{
			LOGGER.error("Unable to create Missed invitation dialog", error);
		}
		
		return root;
	}
	
	@Override
	public final void onOk()
	{
		// The collaboration is dereferenced here for the log text, so it must not be null when
		// Accept is pressed.
		LOGGER.debug("ACCEPT button is pressed for invitation: " + collaboration.getLabel());
		if (core != null)
		{
			core.getClientSession().getCollaborationsManager().acceptInvitation(invitation, "");
			
			Stage primaryStage;
			// The main window is de-iconified and focused only when one exists; the base class
			// onOk runs in every case, even when core is null.
			if ((primaryStage = AppController.getInstance().getMainStage()) != null)
			{
				LOGGER.debug("Accepted Invitation, bringing primary stage to foreground");
				primaryStage.setIconified(false);
				primaryStage.requestFocus();
			}
		}
		
		super.onOk();
	}
	
	@Override
	public final void onCancel()
	{
		LOGGER.debug("REJECT button is pressed for invitation: " + collaboration.getLabel());
		if (core != null)
		{
			core.getClientSession().getCollaborationsManager().declineInvitation(invitation, "");
		}
		
		// The base cancel handling runs whether or not the decline was sent.
		super.onCancel();
	}
	
	@Override
	protected final void onClose()
	{
		// The base class close handling runs first, then the invitation is dismissed by its UUID.
		super.onClose();
		
		if (core != null)
		{
    		core.getServiceRunner().dismissInvitation(invitation.getUuid());
		}
	}

	@Override
	public final void onNeutral()
	{
		// Calls the base handler first, dismisses the invitation, and then closes the dialog
		// itself.
		super.onNeutral();
		
		if (core != null)
		{
    		core.getServiceRunner().dismissInvitation(invitation.getUuid());
		}

		close();
	}
}
