/*
 * Alert-style MessageDialog whose title and message come from localized bindings set in configure,
 * and whose close listener calls Platform.exit.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.application.Platform;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.LocaleManager;

/**
 * Tells the user that another instance of the application already runs. Closing it ends this
 * instance.
 */
public class AnotherInstanceDialog extends MessageDialog {

  public AnotherInstanceDialog(Stage stage) {
    super(stage, AlertType.ALERT);
    // Implicit exit is off, so this instance ends only through this listener.
    addCloseListener(Platform::exit);
  }

  @Override
  public final void configure() {
    super.configure();
    setTitleBinding(LocaleManager.bindMessage("title_another_instance"));
    setMessageBinding(LocaleManager.bindMessage("message_another_instance"));
  }
}
