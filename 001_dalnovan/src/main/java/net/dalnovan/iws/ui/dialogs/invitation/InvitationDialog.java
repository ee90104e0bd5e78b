/*
 * Alert-style dialog that shows an incoming Invitation and lets the user accept or reject it.
 * dialogSetup fetches the EdgeContext from ApplicationContext and sets the title and button texts,
 * and getContentArea loads the FXML content and hands the invitation to
 * InvitationDialogController. OK accepts through EdgeContext and brings the primary stage forward,
 * while Cancel and a window close request both reject. Each handler then passes on to the base
 * class handler.
 */
package net.dalnovan.iws.ui.dialogs.invitation;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.TitleDialogBase;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InvitationDialog extends TitleDialogBase {

  private Logger LOGGER = LogManager.getLogger(InvitationDialog.class);
  private Invitation mInvitation;
  /**
   * Resolved in dialogSetup, so the button handlers rely on dialogSetup having run first; while it
   * is null, accept and reject are skipped but the base handlers still run.
   */
  private EdgeContext mEdgeContext;

  public InvitationDialog(Stage parent, Invitation invitation) {
    super(parent, TitleStyle.ALERT);
    mInvitation = invitation;
  }

  @Override
  public void dialogSetup() {
    mEdgeContext = ApplicationContext.get(EdgeContext.class);
    textPropertyTitle(I18N.createStringBinding("title_new_invitation"));
    textPropertyOkButton(I18N.createStringBinding("button_invitation_accept"));
    textPropertyCancelButton(I18N.createStringBinding("button_invitation_reject"));
  }

  @Override
  public Node getContentArea() {
    LOGGER.debug("Showing InvitationDialog");
    Node node = null;
    try {
      FXMLLoader loader = new FXMLLoader(
          getClass().getResource("/layout/dialogs/view/invitation_dialog.fxml"));
      // If the layout fails to load, the IOException is logged and null is returned as the content
      // node.
      node = loader.load();
      InvitationDialogController invitationDialogController = loader.getController();
      invitationDialogController.setInvitation(mInvitation);
    } catch (IOException e) {
      LOGGER.error("Unable to create Missed invitation dialog", e);
    }
    return node;
  }

  @Override
  public void onOkPressed() {
    LOGGER.debug(
        "ACCEPT button is pressed for invitation: " + mInvitation.getIncident().getIncidentNetId());
    if (mEdgeContext != null) {
      mEdgeContext.acceptInvite(mInvitation);
      PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
      // Only after an accept, and only when a primary stage exists, is it de-iconified and focused
      // so the main window comes to the front.
      if (primaryStageService != null && primaryStageService.getPrimaryStage() != null) {
        // Bring primary stage to foreground
        LOGGER.debug("Accepted Invitation, bringing primary stage to foreground");
        primaryStageService.getPrimaryStage().setIconified(false);
        primaryStageService.getPrimaryStage().requestFocus();
      }
    }

    super.onOkPressed();
  }

  @Override
  public void onCancelPressed() {
    LOGGER.debug(
        "REJECT button is pressed for invitation: " + mInvitation.getIncident().getIncidentNetId());
    if (mEdgeContext != null) {
      mEdgeContext.rejectInvite(mInvitation);
    }
    super.onCancelPressed();
  }

  @Override
  protected void onCloseRequest() {
    LOGGER.debug("Close Dialog (REJECT) pressed for invitation: "
        + mInvitation.getIncident().getIncidentNetId());
    if (mEdgeContext != null) {
      // Same as canceling the invitation
      mEdgeContext.rejectInvite(mInvitation);
    }

    super.onCloseRequest();
  }

}
