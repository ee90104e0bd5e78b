/*
 * INFO-styled message dialog reporting a submitted file, naming it by absolute path and by file
 * name in the localized message.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.File;

import javafx.geometry.Point2D;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.LocaleManager;

public final class SubmitSuccessDialog extends MessageDialog {

  private File file;

  public SubmitSuccessDialog(Stage stage, File file) {
    super(stage, AlertType.INFO);
    this.file = file;
  }

  @Override
  public final void configure() {
    // The inherited button setup runs first, then the title and message bindings are added on top
    // of it.
    super.configure();
    setTitleBinding(LocaleManager.bindMessage("menubar_configuration_error_dialog_title"));
    setMessageBinding(
        LocaleManager.bindMessage(
            "submit_error_success", this.file.getAbsolutePath(), this.file.getName()));
  }

  @Override
  protected final Point2D getInitialPosition() {
    // Passes x 400 and y -1 to the base class's positioning.
    return new Point2D(400, -1);
  }
}
