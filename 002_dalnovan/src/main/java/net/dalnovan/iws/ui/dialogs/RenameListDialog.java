/*
 * Base for rename dialogs: subclasses pass the current name, a kind word used only in the debug
 * log, and a BiConsumer that does the renaming. onOk checks the input through the base class,
 * calls the renamer, then lets TitleInputDialog finish.
 */
package net.dalnovan.iws.ui.dialogs;

import java.util.function.BiConsumer;

import javafx.stage.Stage;

import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Asks for a new name for a list and renames it on OK; the subclasses name the kind of list and
 * the store that renames it.
 */
public abstract class RenameListDialog extends TitleInputDialog {

  private static final Logger LOGGER = LogManager.getLogger(RenameListDialog.class);
  private final String listName;
  private final String kind;
  private final BiConsumer<String, String> renamer;

  /** renamer gets the old name and the new one. */
  protected RenameListDialog(Stage stage, String listName, String kind, BiConsumer<String, String> renamer) {
    super(stage, AlertType.INFO);
    this.listName = listName;
    this.kind = kind;
    this.renamer = renamer;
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
      // The guard skips building the message string when debug logging is off.
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Renaming " + kind + " list " + listName + " to " + newName);
      }
      // The rename happens before super.onOk, so the store already holds the new name when the
      // dialog finishes; nothing here checks the new name against existing lists.
      renamer.accept(listName, newName);
      super.onOk();
    }
  }
}
