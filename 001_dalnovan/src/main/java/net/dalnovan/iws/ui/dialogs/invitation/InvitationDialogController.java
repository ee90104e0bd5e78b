/*
 * Fills the invitation dialog's two labels: the incident net name as plain text and a localized
 * invitation message bound with the sender's "agency: name" as its argument.
 */
package net.dalnovan.iws.ui.dialogs.invitation;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.iws.application.I18N;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InvitationDialogController {

  private Logger LOGGER = LogManager.getLogger(InvitationDialogController.class);

  @FXML
  private Label incidentNameLabel;

  @FXML
  private Label invitationFromLabel;

  public void setInvitation(Invitation invitation) {
    Incident incident = invitation.getIncident();
    incidentNameLabel.setText(incident.getIncidentNetName());
    // With no inviting endpoint, name stays null and is still passed to the binding; the incident
    // itself is used without a null check.
    String name = null;
    Endpoint invitingEndpoint = invitation.getInvitingEndpoint();
    if (invitingEndpoint != null) {
      name = invitation.getInvitingEndpoint().getAgency() + ": " + invitation.getInvitingEndpoint().getName();
    }
    invitationFromLabel.textProperty().bind(I18N.createStringBinding("label_invitation_message", name));
  }
}
