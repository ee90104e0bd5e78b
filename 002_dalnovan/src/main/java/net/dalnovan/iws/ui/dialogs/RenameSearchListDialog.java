/*
 * Binds RenameListDialog to search lists: the renamer hands the old and new names to the recording
 * manager's putEntry, and "search" only labels the log line.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;

/**
 * Asks for a new name for a search list and renames it on OK.
 */
public class RenameSearchListDialog extends RenameListDialog {

  public RenameSearchListDialog(Stage stage, String listName) {
    super(stage, listName, "search",
        (from, to) -> ApplicationContext.getInstance().getRecordingManager().putEntry(from, to));
  }
}
