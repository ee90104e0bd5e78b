/*
 * Presents an incoming invitation with reject, ignore and accept buttons, and reports the user's
 * choice to EdgeContext. The constructor only stores the invitation. dialogSetup later looks up
 * EdgeContext, hides the base dialog's standard buttons and adds the three custom buttons, each
 * routed to the matching base handler override. getContentArea loads the invitation layout and
 * hands the stored invitation to its controller. Accepting also restores and focuses the primary
 * window, and closing the window is treated like ignoring.
 */
package net.dalnovan.iws.ui.dialogs.invitation;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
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

/**
 * {@code InvitationDialog} is used to show a new invitation to the user. Actions taken
 * in this dialog are to be executed by the {@link EdgeContext}.
 */
public class InvitationDialog extends TitleDialogBase {
	private Logger LOGGER = LogManager.getLogger(InvitationDialog.class);
  /**
   * Dependencies
   */
  private Invitation mInvitation;
  /**
   * This is null until dialogSetup runs. Each handler checks it, so a press before setup or a
   * failed lookup skips the EdgeContext call but still runs the base handler.
   */
  private EdgeContext mEdgeContext;

  public InvitationDialog(Stage stage, Invitation invitation) {
    super(stage, TitleStyle.ALERT);
    mInvitation = invitation;
  }

  @Override
  public void dialogSetup() {
    // Retrieve dependencies
    mEdgeContext = ApplicationContext.get(EdgeContext.class);

    // The standard buttons are hidden so that only the three custom buttons below act on the
    // invitation.
    setNeutralVisible(false);
    setCancelVisible(false);
    setOkVisible(false);

    Button reject = new Button();
    reject.textProperty().bind(I18N.createStringBinding("button_invitation_reject"));
    reject.getStylesheets().add("/layout/dialogs/red_button.css");
    // Reject goes through onCancelPressed, so the invitation is rejected before the base cancel
    // handling runs.
    reject.setOnAction(event -> onCancelPressed());
    addButton(reject);

    Button ignore = new Button();
    ignore.textProperty().bind(I18N.createStringBinding("button_invitation_ignore"));
    ignore.getStylesheets().add("/layout/dialogs/neutral_button.css");
    ignore.setOnAction(event -> onNeutralPressed());
    addButton(ignore);

    Button accept = new Button();
    accept.textProperty().bind(I18N.createStringBinding("button_invitation_accept"));
    accept.getStylesheets().add("/layout/dialogs/green_button.css");
    accept.setOnAction(event -> onOkPressed());
    addButton(accept);

    setTitleImage(new Image("/images/dialog_alerts/new_invite.png"));
    textPropertyTitle(I18N.createStringBinding("title_new_invitation"));
  }

  @Override
  public Node getContentArea() {
	LOGGER.debug("Showing InvitationDialog");
    Node node = null;
    try {
      FXMLLoader loader =
          new FXMLLoader(getClass().getResource("/layout/dialogs/invitation/invitation.fxml"));
      node = (Node) loader.load();

      // The invitation is passed only after load, because the controller's labels are injected
      // during load.
      InvitationController controller = loader.getController();
      controller.setInvitation(mInvitation);
    } catch (IOException e) {
      LOGGER.error("Unable to create Missed invitation dialog", e);
    }
    // This stays null when the layout fails to load.
    return node;
  }

  @Override
  public void onOkPressed() {
    LOGGER.debug("ACCEPT button is pressed for invitation: " + mInvitation.getIncident().getIncidentNetId());
    if (mEdgeContext != null) {
      mEdgeContext.acceptInvite(mInvitation);
      PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
      // Both the service and its stage are checked, but acceptInvite has already been called even
      // if neither is available.
      if (primaryStageService != null && primaryStageService.getPrimaryStage() != null) {
          LOGGER.debug("Accepted Invitation, bringing primary stage to foreground");
          // The window is de-iconified before focus is requested, so a minimized main window is
          // brought back first.
          primaryStageService.getPrimaryStage().setIconified(false);
          primaryStageService.getPrimaryStage().requestFocus();
      }
    }
    super.onOkPressed();
  }

  @Override
  public void onCancelPressed() {
    LOGGER.debug("REJECT button is pressed for invitation: " + mInvitation.getIncident().getIncidentNetId());
    if (mEdgeContext != null) {
      mEdgeContext.rejectInvite(mInvitation);
    }
    super.onCancelPressed();
  }


  @Override
  protected void onCloseRequest() {
    // Here the base handling runs before the invitation is ignored, the reverse of the order used
    // for accept and reject.
    super.onCloseRequest();

    if (mEdgeContext != null) {
      mEdgeContext.ignoreInvite(mInvitation);
    }
  }

  @Override
  public void onNeutralPressed() {
    // As with a window close, the ignore call comes after the base neutral handling.
    super.onNeutralPressed();

    if (mEdgeContext != null) {
      mEdgeContext.ignoreInvite(mInvitation);
    }
  }
}
