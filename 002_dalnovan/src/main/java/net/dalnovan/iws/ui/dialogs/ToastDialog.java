/*
 * Shows a brief message in a transparent stage whose layout and timing are handled by a toast
 * controller. show opens the stage through the base class, then hands the controller this dialog
 * as an ActionCallback along with the message, image and duration. Calling execute closes the
 * dialog, so the controller can dismiss the toast when it is done.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ToastDialog extends AbstractDialog implements ActionCallback {

  private static final Logger logger = LogManager.getLogger(ToastDialog.class);

  private final StringBinding messageBinding;
  private final Image image;
  private final ToastDuration duration;
  /**
   * Set only by createContent; show uses it right after super.show, so the content must exist by
   * then.
   */
  private ToastController toastController;

  private ToastDialog(
      Stage stage, StringBinding messageBinding, Image image, ToastDuration duration) {
    super(stage);
    this.messageBinding = messageBinding;
    this.image = null;
    this.duration = duration;
  }

  public ToastDialog(Stage stage, StringBinding messageBinding, ToastDuration duration) {
    this(stage, messageBinding, null, duration);
  }

  @Override
  protected final Parent createContent() {
    try {
      FXMLLoader fxmlLoader =
          new FXMLLoader(getClass().getResource("/layout/dialogs/view/toast_msg.fxml"));
      Parent page = fxmlLoader.load();
      toastController = fxmlLoader.getController();
      return page;
    } catch (IOException e) {
      logger.error("Unable to load toast", e);
    }
    return null;
  }

  @Override
  protected final StageStyle getStageStyle() {
    // TRANSPARENT leaves no window decorations around the toast layout.
    return StageStyle.TRANSPARENT;
  }

  @Override
  public void show() {
    super.show();
    this.toastController.show(this, messageBinding, image, duration);
  }

  @Override
  public final void execute() {
    this.close();
  }
}
