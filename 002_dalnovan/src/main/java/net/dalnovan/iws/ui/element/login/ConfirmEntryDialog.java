/*
 * Ties the generic confirm dialog to a pending entry decision: after the base class handles the
 * click, OK accepts the ConfirmEntryAsync and Cancel denies it, so either button answers the
 * request.
 */
package net.dalnovan.iws.ui.element.login;

import javafx.stage.Stage;

import net.dalnovan.eii.client.http.oauth.ConfirmEntryAsync;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.update.ConfirmDialog;

final class ConfirmEntryDialog extends ConfirmDialog {

  private ConfirmEntryAsync confirmEntry;

  ConfirmEntryDialog(
    Stage parent,
    AlertType alertType,
    ConfirmEntryAsync async
  ) {
    super(parent, alertType);
    this.confirmEntry = async;
  }

  @Override
  public final void onOk() {
    super.onOk();
    confirmEntry.accept();
  }

  @Override
  public final void onCancel() {
    super.onCancel();
    confirmEntry.deny();
  }
}
