/*
 * Help window that loads its browser view from FXML and points it at the URI of a HelpPage. show()
 * asks the UI controller for an existing HelpDialog and, if one is found, retargets that dialog's
 * controller to this dialog's page. It then shows this instance through the parent. createContent
 * keeps the FXML controller so that show() and close() can reach it later. close() destroys the
 * controller before the window itself closes.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Parent;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpDialog extends AbstractDialog {

  private static final Logger LOGGER = LogManager.getLogger(HelpDialog.class);
  /**
   * Page whose URI is loaded. The private no-arg constructor leaves it null.
   */
  private HelpPage context;
  /**
   * Set only by createContent. It stays null if the FXML fails to load or the content was never
   * built.
   */
  private HelpDialogController helpController;

  private HelpDialog() {
  }

  public HelpDialog(HelpPage helpPage) {
    context = helpPage;
  }

  @Override
  public void show() {
    // Find existing instance
    HelpDialog dialog = (HelpDialog) ApplicationContext.getInstance()
        .getUiController().getDialog(HelpDialog.class);

    // if found, change the HelpPage selected to a new page
    if (dialog != null) {
      final HelpPage page = context;
      // The existing dialog's context is overwritten, so its controller is pointed at this call's
      // page. The same page reaches the existing window's browser.
      final HelpDialog alias = dialog;
      dialog.context = page;
      alias.helpController.setHelpSelector(alias.context.toUri());
    }
    // Runs whether or not an existing dialog was found.
    super.show();
  }

  @Override
  public void close() {
    // Closes the help browser before the window itself closes.
    if (helpController != null) {
      helpController.destroy();
    }
    super.close();
  }

  @Override
  protected final StringBinding getTitleBinding() {
    return LocaleManager.bindMessage("main_title_edge_iws");
  }

  @Override
  protected final Parent createContent() {

    Parent parent = null;

    try {
      FXMLLoader loader = new FXMLLoader(getClass().getResource(
          "/layout/dialogs/view/help_dialog.fxml"));

      parent = loader.load();

      helpController = loader.getController();

      helpController.setHelpSelector(context.toUri());

    } catch (IOException e) {
      // On a load failure, the error is logged and null is returned as the dialog content.
      LOGGER.error("Unable to open help dialog", e);
    }
    return parent;
  }


  @Override
  protected final Point2D getInitialPosition() {
    return new Point2D(1024, 640);
  }

}
