/*
 * Informational message dialog for watching an incident. After the parent's configure runs, it
 * disables the cancel button and sets a fixed localized title and message.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.ui.LocaleManager;

public final class WatchingIncidentDialog extends MessageDialog {

  public WatchingIncidentDialog(Stage stage) {
    super(stage, AlertType.INFO);
  }

  @Override
  public final void configure() {
    super.configure();
    setCancelEnabled(false);
    setTitleBinding(LocaleManager.bindMessage("title_watching_incident"));
    setMessageBinding(LocaleManager.bindMessage("message_watching_incident"));
  }

}
