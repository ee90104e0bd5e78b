/*
 * Static helpers that each attach a KEY_RELEASED handler to a stage; the handler opens a dialog
 * when its shortcut matches. SHORTCUT_DOWN means Ctrl, or Cmd on macOS. The incident and talkgroup
 * handlers read the EdgeContext roles at each key press, so roles that change after registration
 * take effect. The update-selection handler has no role check. Every call adds another handler, so
 * registering twice on the same stage opens two dialogs per press.
 */
package net.dalnovan.iws.ui.service;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import net.dalnovan.commons.Role;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.dialogs.NewIncidentDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateChannelSelectionDialog;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class HotKeyService {
    private static Logger LOGGER = LogManager.getLogger(HotKeyService.class);

    private HotKeyService() {
    }

    public static void addIncidentHotKey(Stage stage) {
        KeyCombination newIncident = new KeyCodeCombination(KeyCode.I, KeyCombination.SHORTCUT_DOWN);
        stage.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
            if (newIncident.match(event)) {
                EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
                if (edgeContext != null && edgeContext.getCapableRoles().contains(Role.COMMAND)) {
                    LOGGER.debug("Create incident hot key entered");
                    NewIncidentDialog dialog = new NewIncidentDialog(stage, Incident.Type.INCIDENT);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Ctrl/Cmd+T opens a TALKGROUP_ADHOC dialog and requires the TEAM role. The local name
     * newIncident is reused here for the talkgroup combination.
     */
    public static void addTalkgroupHotKey(Stage stage) {
        KeyCombination newIncident = new KeyCodeCombination(KeyCode.T, KeyCombination.SHORTCUT_DOWN);
        stage.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
            if (newIncident.match(event)) {
                EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
                if (edgeContext != null && edgeContext.getCapableRoles().contains(Role.TEAM)) {
                    LOGGER.debug("Create Talkgroup hot key entered: ");
                    NewIncidentDialog dialog = new NewIncidentDialog(stage, Incident.Type.TALKGROUP_ADHOC);
                    dialog.show();
                }
            }
        });
    }

    public static void addUpdateSelection(Stage stage) {
        // Both Shortcut and Shift must be held, so Ctrl+U alone does not trigger this.
        KeyCombination updateSelection = new KeyCodeCombination(KeyCode.U, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN);
        stage.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
            if (updateSelection.match(event)) {
                LOGGER.debug("Update Selection hot key triggered");
                UpdateChannelSelectionDialog selectionDialog = new UpdateChannelSelectionDialog(stage);
                selectionDialog.show();
            }
        });
    }
}
