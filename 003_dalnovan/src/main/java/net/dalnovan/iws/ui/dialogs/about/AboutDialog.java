/*
 * Builds the about dialog's content by loading its FXML layout and giving the layout's controller
 * this dialog's close method as its close callback, so the controller's OK button can dismiss the
 * dialog. If loading throws, the error is logged and null is returned as the root.
 */
package net.dalnovan.iws.ui.dialogs.about;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.dialogs.BaseDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AboutDialog extends BaseDialog {
  private Logger LOGGER = LogManager.getLogger(AboutDialog.class);

  public AboutDialog(Stage parent) {
    super(parent);
  }

  @Override
  protected Parent getScene() {
    Parent root = null;
    try {
      FXMLLoader loader =
          new FXMLLoader(getClass().getResource("/layout/dialogs/about/about_dialog.fxml"));
      root = (Parent) loader.load();

      AboutDialogController controller = (AboutDialogController) loader.getController();
      // Without this callback the controller's OK handler skips closing, since it checks for a
      // null callback.
      controller.setOnCloseRequest(this::close);

    } catch (IOException e) {
      LOGGER.error("Unable to create license info dialog", e);
    }
    return root;
  }
}
