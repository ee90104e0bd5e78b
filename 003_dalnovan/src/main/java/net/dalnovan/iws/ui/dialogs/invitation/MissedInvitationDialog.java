package net.dalnovan.iws.ui.dialogs.invitation;

import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialogSelector;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code MissedInvitationDialog} is used to show that an invitation has been
 * missed. Actions taken in this dialog are to be executed by
 * the {@link EdgeContext}.
 */
public class MissedInvitationDialog extends TitleMessageDialog {
	private Logger LOGGER = LogManager.getLogger(MissedInvitationDialog.class);

  public MissedInvitationDialog(Stage stage) {
    super(stage, TitleStyle.ALERT);
  }

  @Override
  public void dialogSetup() {
    // Only help stays of the built-in buttons. Close and View below take the place of cancel and
    // OK.
    setCancelVisible(false);
    setHelpVisible(true);
    setOkVisible(false);

    Button cancel = new Button();
    cancel.textProperty().bind(I18N.createStringBinding("label_close"));
    cancel.getStylesheets().add("/layout/dialogs/neutral_button.css");
    cancel.setOnAction(event -> onCancelPressed());
    addButton(cancel);

    Button accept = new Button();
    accept.textProperty().bind(I18N.createStringBinding("label_view"));
    accept.getStylesheets().add("/layout/dialogs/green_button.css");
    accept.setOnAction(event -> onOkPressed());
    addButton(accept);

    setTitleImage(new Image("/images/dialog_alerts/missed_invite.png"));
    textPropertyTitle(I18N.createStringBinding("title_missed_invitation"));
  }

  @Override
  public void onOkPressed() {
    EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
    // No null check here, so EdgeContext must be registered before View is pressed.
    edgeContext.getWorkspaceContext().requestPendingInvitationsTab();
    super.onOkPressed();
  }

  @Override
  public void onCancelPressed() {
    // The dialog is closed directly before the base cancel handling runs.
    close();
    super.onCancelPressed();
  }

  @Override
  public void onHelpPressed() {
    HelpDialog helpDialog = new HelpDialog(HelpDialogSelector.MISSED_INVITE);
    helpDialog.show();

    super.onHelpPressed();
  }

  /**
   * Updates the number of missed invitations shown in the dialog
   * so that the user knows how many invitations they have missed.
   *
   * @param count The new total number of missed invitations.
   */
  public void updateCount(int count) {
    // The message is rebuilt on every call. A count of 3 is passed as the string "3".
    textPropertyMessage(I18N.createStringBinding(
        "message_missed_invitations", Integer.toString(count)));
  }
}
