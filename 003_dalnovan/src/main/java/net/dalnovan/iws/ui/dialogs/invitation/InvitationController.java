/*
 * Shows an invitation's incident name and a localized line naming who sent it. The sender is
 * formatted as the agency, a colon and a space, then the name. When the invitation has no inviting
 * endpoint, null is passed into the message binding instead.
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

public class InvitationController {
  private Logger LOGGER = LogManager.getLogger(InvitationController.class);

  @FXML
  private Label incidentNameLabel;
  @FXML
  private Label invitationFromLabel;

  public void setInvitation(Invitation invitation) {
    Incident incident = invitation.getIncident();
    // This must run after FXML injection, since it writes to the injected labels.
    incidentNameLabel.setText(incident.getIncidentNetName());
    String name = null;

    Endpoint invitingEndpoint = invitation.getInvitingEndpoint();
    if (invitingEndpoint != null) {
      name = invitation.getInvitingEndpoint().getAgency() + ": " + invitation.getInvitingEndpoint().getName();
    }

    invitationFromLabel.textProperty().bind(I18N.createStringBinding("label_invitation_message", name));
  }
}
