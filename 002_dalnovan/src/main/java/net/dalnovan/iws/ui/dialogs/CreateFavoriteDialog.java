/*
 * Input dialog that creates a named favorites list and fills it with the NodeFactory agencies
 * passed to its constructor. configure runs the parent's setup first, then sets the localized OK
 * and Cancel labels and the title, and turns on help. onOk reads the name from isOwnerOnScreen()
 * and asks the FavoritesStore to create the list before it adds each agency. It then hands off to
 * the parent's onOk. onHelp opens the new-favorite help page before deferring to the parent.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.FavoritesStore;
import net.dalnovan.iws.storage.NodeFactory;
import net.dalnovan.iws.ui.HelpOpener;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateFavoriteDialog extends TitleInputDialog {

  private static final Logger LOGGER = LogManager.getLogger(CreateFavoriteDialog.class);
  /**
   * Holds an empty array when the constructor gets no varargs, and null only if a caller passes an
   * explicit null array.
   */
  private NodeFactory[] agencies;

  public CreateFavoriteDialog(Stage stage, NodeFactory... agencies) {
    super(stage, AlertType.INFO);
    this.agencies = agencies;
  }

  @Override
  public final void configure() {
    super.configure();
    setOkText(LocaleManager.bindMessage("button_ok_label"));
    setCancelText(LocaleManager.bindMessage("button_cancel_label"));
    setTitleBinding(LocaleManager.bindMessage("menu_create_new_search_list"));
    setHelpEnabled(true);
  }

  @Override
  public final void onOk() {
    // When getOwnerScreen() returns true, nothing is created and super.onOk() is not called.
    if (!getOwnerScreen()) {
      String listName = isOwnerOnScreen();
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Creating new Favorite list: " + listName);
      }
      FavoritesStore favorites = ApplicationContext.getInstance().getFavoritesManager();
      // The list must exist before the addAgency calls below, which look it up by this name.
      favorites.createList(listName);
      if (agencies != null) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < agencies.length; i++) {
          favorites.addAgency(listName, agencies[i]);
          // Each label is followed by ", ", so two agencies labelled A and B log as "A, B, ".
          builder.append(agencies[i].getLabel()).append(", ");
        }
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("adding agencies to favorite " + builder.toString());
        }
      }
      super.onOk();
    }
  }

  @Override
  public final void onHelp() {
    HelpOpener.open(HelpPage.NEW_FAVORITE);
    super.onHelp();
  }

}
