/*
 * Binds RenameListDialog to the favorites store: the renamer lambda passes the old and new names
 * to the favorites manager's renameList, and "favorite" only labels the log line.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;

/**
 * Asks for a new name for a favorites list and renames it on OK.
 */
public class RenameFavoriteListDialog extends RenameListDialog {

  public RenameFavoriteListDialog(Stage stage, String listName) {
    super(stage, listName, "favorite",
        (from, to) -> ApplicationContext.getInstance().getFavoritesManager().renameList(from, to));
  }
}
