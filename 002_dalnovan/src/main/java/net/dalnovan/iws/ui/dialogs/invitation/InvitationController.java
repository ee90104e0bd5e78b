package net.dalnovan.iws.ui.dialogs.invitation;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for the invitation dialog.
 */
public class InvitationController
{
	/**
	 * The logger instance.
	 */
	private static final Logger LOGGER = LogManager.getLogger(InvitationController.class);

	/**
	 * The label containing the name of the incident.
	 */
	@FXML
	private Label incidentNameLabel;

	/**
	 * The label containing the name of the inviting party.
	 */
	@FXML
	private Label invitationFromLabel;
	

	/**
	 * Sets the invitation to be displayed in this dialog.
	 * 
	 * @param collaboration The collaboration.
	 * @param identity The owner.
	 */
	public void setInvitation(Collaboration collaboration, Identity identity)
	{
		// Both arguments must be non-null. The incident name is set once as plain text. The owner
		// name is an argument of a bound message, so that line follows locale changes.
		incidentNameLabel.setText(collaboration.getLabel());

		String owner = identity.getLabel();
		invitationFromLabel.textProperty().bind(LocaleManager.bindMessage("label_invitation_message", owner));
	}
}
