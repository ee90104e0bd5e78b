/*
 * Base for dialogs with a styled title header above a subclass-supplied body. getContent loads
 * title_dialog_base.fxml and adds the stylesheet chosen by TitleStyle. It then passes the body,
 * title, subtitle and stage to the header controller. Titles must be set before getContent runs,
 * because they are handed over only once there.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class TitleDialogBase extends ButtonDialogBase {
  private Logger LOGGER = LogManager.getLogger(TitleDialogBase.class);
  private TitleStyle mStyle;
  private StringBinding mTitleText;
  private StringBinding mSubTitle;

  public TitleDialogBase(Stage parent, TitleStyle style) {
    super(parent);
    mStyle = style;
  }

  public abstract Node getContentArea();

  public void textPropertyTitle(StringBinding value) {
    mTitleText = value;
  }

  public void textPropertySubTitle(StringBinding value) {
    mSubTitle = value;
  }

  /**
   * getContentArea is called here, so a subclass builds its body at this moment. An IOException
   * makes this return null.
   */
  @Override
  public Node getContent() {
    VBox root = null;
    try {
      FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/title_dialog_base.fxml"));
      root = loader.load();
      root.getStylesheets().add(getStylesheet());

      TitleDialogBaseController controller = loader.getController();
      controller.setContent(getContentArea());
      // The controller ignores null bindings. A subtitle label appears only when mSubTitle was
      // set.
      controller.setTitleText(mTitleText);
      controller.setSubTitleText(mSubTitle);
      // Passing the stage applies the minimum width computed so far.
      controller.setStage(getStage());

    } catch (IOException e) {
      LOGGER.error("Unable to create Alert dialog", e);
    }
    return root;
  }

  /**
   * mStyle must not be null, because the switch on it would throw. DALNOVAN and any style not
   * listed use the dalnovan stylesheet.
   */
  private String getStylesheet() {
    String styleSheet;
    switch (mStyle) {
      case ALERT: {
        styleSheet = getClass().getResource("/layout/dialogs/css/title_dialog_alert.css").toExternalForm();
        break;
      }
      case QUESTION: {
        styleSheet = getClass().getResource("/layout/dialogs/css/title_dialog_question.css").toExternalForm();
        break;
      }
      case INFO: {
        styleSheet = getClass().getResource("/layout/dialogs/css/title_dialog_info.css").toExternalForm();
        break;
      }
      case DALNOVAN:
      default:
        styleSheet = getClass().getResource("/layout/dialogs/css/title_dialog_dalnovan.css").toExternalForm();
        break;
    }
  return styleSheet;
  }
}
