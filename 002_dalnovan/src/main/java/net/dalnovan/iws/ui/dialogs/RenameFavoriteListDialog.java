package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Asks for a new name for a favorites list and renames it on OK.
 */
public class RenameFavoriteListDialog extends TitleInputDialog {

  private static final Logger LOGGER = LogManager.getLogger(RenameFavoriteListDialog.class);
  private final String listName;

  public RenameFavoriteListDialog(Stage stage, String listName) {
    super(stage, AlertType.INFO);
    this.listName = listName;
  }

  @Override
  public final void configure() {
    super.configure();
    setTitleBinding(LocaleManager.bindMessage("menu_rename_list"));
  }

  @Override
  public final void onOk() {
    // A blank name leaves the dialog open.
    if (!getOwnerScreen()) {
      String newName = isOwnerOnScreen();
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Renaming favorite list " + listName + " to " + newName);
      }
      ApplicationContext.getInstance().getFavoritesManager().renameList(listName, newName);
      super.onOk();
    }
  }
}
