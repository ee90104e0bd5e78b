/*
 * Static helpers that attach key-release handlers to a stage, each opening a dialog owned by that
 * stage when its exact combination is released. SHORTCUT is Ctrl on Windows and Linux and Cmd on
 * macOS. Each call adds one more handler, so binding the same stage twice opens two dialogs per
 * press.
 */
package net.dalnovan.iws.ui.events;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.dialogs.CollaborationKind;
import net.dalnovan.iws.ui.dialogs.NewIncidentDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateChannelDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ShortcutBindings {

  private static final Logger logger = LogManager.getLogger(ShortcutBindings.class);

  private ShortcutBindings() {
  }

  public static void bindCreateIncidentKey(final Stage stage) {
    final KeyCodeCombination i = new KeyCodeCombination(KeyCode.I, KeyCombination.SHORTCUT_DOWN);
    stage.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
      if (i.match(event)) {
        logger.debug("Create incident hot key entered");
        final NewIncidentDialog dialog = new NewIncidentDialog(stage, CollaborationKind.COLLABORATION);
        dialog.show();
      }
    });
  }

  public static void bindUpdateSelectionKey(final Stage stage) {
    // Needs both Shortcut and Shift held when U is released.
    final KeyCodeCombination u = new KeyCodeCombination(KeyCode.U, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN);
    stage.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
      if (u.match(event)) {
        logger.debug("Update Selection hot key triggered");
        final UpdateChannelDialog dialog = new UpdateChannelDialog(stage);
        dialog.show();
      }
    });
  }
}
