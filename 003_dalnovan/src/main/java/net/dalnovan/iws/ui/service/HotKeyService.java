package net.dalnovan.iws.ui.service;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import net.dalnovan.commons.Role;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.dialogs.new_incident.NewIncidentDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateChannelSelectionDialog;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class HotKeyService {

  private static Logger LOGGER = LogManager.getLogger(HotKeyService.class);

  private HotKeyService() {

  }

  /**
   * Register a hot key to create a new incident.
   *
   * @param stage to register for the accelerator. This can be any stage.
   *              It is also used as the owner of the create incident dialog window
   */
  public static void addIncidentHotKey(Stage stage) {

    // SHORTCUT_DOWN is Ctrl on Windows and Linux and Cmd on macOS.
    final KeyCombination newIncident = new KeyCodeCombination(KeyCode.I, KeyCombination.SHORTCUT_DOWN);

    // Each call adds another handler, so registering twice on one stage opens two dialogs per key
    // press. The handler fires on key release, not key press.
    stage.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
      if (newIncident.match(event)) {

        // Only allow this if the user has the COMMAND role.
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        // If there is no EdgeContext, the hot key does nothing.
        if (edgeContext != null && edgeContext.getCapableRoles()
                .contains(Role.COMMAND)) {

          LOGGER.debug("Create incident hot key entered");

          NewIncidentDialog dialog = new NewIncidentDialog(stage, Incident.Type.INCIDENT);
          dialog.show();
        }
      }
    });
  }


  /**
   * Register a hot key to create a new talkgroup.
   *
   * @param stage to register for the accelerator. This can be any stage.
   *              It is also used as the owner of the create talkgroup dialog window
   */
  public static void addTalkgroupHotKey(Stage stage) {

    // The variable name is reused from the incident hot key, but this one opens a talkgroup
    // dialog.
    final KeyCombination newIncident = new KeyCodeCombination(KeyCode.T, KeyCombination.SHORTCUT_DOWN);

    stage.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
      if (newIncident.match(event)) {

        // Only allow this if the user has the TEAM role.
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if (edgeContext != null && edgeContext.getCapableRoles()
                .contains(Role.TEAM)) {

          LOGGER.debug("Create Talkgroup hot key entered: ");

          NewIncidentDialog dialog = new NewIncidentDialog(stage, Incident.Type.TALKGROUP_ADHOC);
          dialog.show();
        }
      }
    });
  }

  /**
   * Adds the update selection
   *
   * @param stage the stage
   */
  public static void addUpdateSelection(Stage stage) {
    // Ctrl or Cmd plus Shift plus U.
    final KeyCombination updateSelection = new KeyCodeCombination(KeyCode.U,
            KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN);
    // Unlike the other hot keys, no role check is made before opening this dialog.
    stage.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
      if (updateSelection.match(event)) {
        LOGGER.debug("Update Selection hot key triggered");
        UpdateChannelSelectionDialog selectionDialog = new UpdateChannelSelectionDialog(stage);
        selectionDialog.show();
      }
    });
  }
}
