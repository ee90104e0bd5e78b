/*
 * Titled dialog whose body is a text-input layout; once the body is built, callers read the typed
 * text and whether it is blank through the input controller.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.dalnovan.iws.ui.LocaleManager;

public class TitleInputDialog extends TitleDialogBase {

  private static final Logger logger = LogManager.getLogger(TitleInputDialog.class);

  private StringBinding inputBinding;
  private String inputPrompt;
  private TitleInputDialogController inputController;

  public TitleInputDialog(Stage stage, AlertType alertType) {
    super(stage, alertType);
  }

  @Override
  public final Node buildStage() {
    try {
      FXMLLoader fxmlLoader =
          new FXMLLoader(getClass().getResource("/layout/dialogs/input_dialog.fxml"));
      Node inputStage = fxmlLoader.load();
      // Kept for the two accessors below; it stays null until buildStage runs.
      inputController = fxmlLoader.getController();
      if (this.inputBinding != null) {
      } else {
      }
      return inputStage;
    } catch (IOException e) {
      logger.error("Unable to load FXML", e);
    }
    return null;
  }

  /**
   * Returns the input controller's text; calling it before buildStage throws NullPointerException.
   */
  final String isOwnerOnScreen() {
    return inputController.getTextInput();
  }

  final boolean getOwnerScreen() {

    // True when the input controller reports a blank field.
    return this.inputController.isInputBlank();
  }

  @Override
  public void configure() {
    setOkText(LocaleManager.bindMessage("button_ok_label"));
    setCancelText(LocaleManager.bindMessage("button_cancel_label"));
  }
}
