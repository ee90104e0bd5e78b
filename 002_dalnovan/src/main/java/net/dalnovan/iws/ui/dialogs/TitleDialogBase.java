/*
 * Builds the shared frame for titled dialogs: a title layout whose body comes from the subclass's
 * buildStage, plus title text, an optional large title, and a stylesheet and icon picked by the
 * alert type. The setters only store values; tryOpen reads them once while building the frame, so
 * they must be called before the dialog opens to take effect. A title binding takes priority over
 * plain title text, and an explicitly set image replaces the type's default icon.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class TitleDialogBase extends ButtonDialog {

  private static final Logger logger = LogManager.getLogger(TitleDialogBase.class);

  /**
   * Fixed at construction; selects both the stylesheet and the default title image in tryOpen.
   */
  private final AlertType alertType;
  private StringBinding titleBinding;
  private String titleText;
  private StringBinding largeTitleBinding;
  private Image titleImage;

  public TitleDialogBase(Stage stage, AlertType alertType) {
    super(stage);
    this.alertType = alertType;
  }

  /**
   * Subclasses return the body node; tryOpen calls this after the frame's controller exists and
   * passes a null return on unchanged.
   */
  public abstract Node buildStage();

  public final void setTitleBinding(StringBinding titleBinding) {
    this.titleBinding = titleBinding;
  }

  public final void setTitleText(String titleText) {
    this.titleText = titleText;
  }

  public final void setLargeTitleBinding(StringBinding largeTitle) {
    this.largeTitleBinding = largeTitle;
  }

  public final void setTitleImage(Image image) {
    this.titleImage = image;
  }

  @Override
  public final Node tryOpen() {
    try {
      FXMLLoader fxmlLoader =
          new FXMLLoader(getClass().getResource("/layout/dialogs/title_dialog.fxml"));

      VBox page = fxmlLoader.load();
      TitleDialogBaseController con = fxmlLoader.getController();
      // The body is built here, so any controller a subclass keeps is created only during tryOpen.
      con.setContent(buildStage());
      if (titleBinding != null) {
        con.setTitleText(titleBinding);
      } else {
        con.setTitleText(titleText);
      }
      // Passed even when null, so an unset large title reaches the controller as null.
      con.setLargeTitleText(this.largeTitleBinding);
      con.setStage(getStage());

      String cssFile = null;
      String imageName = null;
      // MAP reuses the ALERT stylesheet with its own icon. DALNOVAN and any unlisted type share
      // the branding stylesheet and image.
      switch (alertType) {
        case ALERT:
          cssFile = getClass().getResource("/layout/dialogs/title_dialog_alert.css").toExternalForm();
          imageName = "/images/dialog_alerts/dalnovan_alert.png";
          break;
        case QUESTION:
          cssFile = getClass().getResource("/layout/dialogs/title_dialog_question.css").toExternalForm();
          imageName = "/images/dialog_alerts/question_alert.png";
          break;
        case INFO:
          cssFile = getClass().getResource("/layout/dialogs/title_dialog_info.css").toExternalForm();
          imageName = "/images/dialog_alerts/info_alert.png";
          break;
        case MAP:
          cssFile = getClass().getResource("/layout/dialogs/title_dialog_alert.css").toExternalForm();
          imageName = "/images/dialog_alerts/map_alert.png";
          break;
        case DALNOVAN:
        default:
          cssFile = getClass().getResource("/layout/dialogs/title_dialog_dalnovan.css").toExternalForm();
          imageName = "/images/branding/super-m/normal/png/96x96.png";
          break;
      }
      page.getStylesheets().add(cssFile);
      // A caller-supplied image wins; otherwise the resource path chosen above is loaded.
      con.setTitleImage((titleImage != null) ? titleImage : new Image(imageName));

      return page;
    } catch (IOException e) {
      logger.error("Unable to create Alert dialog", e);
    }
    // After a load failure is logged the caller receives null instead of a page.
    return null;
  }
}
