/*
 * Fills the update-available panel. When the FXML loader creates the controller, initialize binds
 * the fixed captions to localized strings. setUpdateCandidate must be called afterwards; it writes
 * the running version, the offered version and a numbered change log.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.backend.update.UpdateCandidate;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

import org.json.JSONArray;

public class UpdateAvailableController {

    // fxml
    @FXML private Label versionAvailableLabel;
    @FXML private Label currentLabel;
    @FXML private Label currentVersionLabel;
    @FXML private Label upgradeLabel;
    @FXML private Label upgradeVersionLabel;
    @FXML private Label changesLabel;
    @FXML private TextArea changesTextArea;

    /**
     * Called from fxml loader
     */
    @FXML
    private void initialize() {
        versionAvailableLabel.textProperty().bind(I18N.createStringBinding("label_update_available"));
        currentLabel.textProperty().bind(I18N.createStringBinding("label_update_current_version"));
        upgradeLabel.textProperty().bind(I18N.createStringBinding("label_update_available_version"));
        // The changes caption stays empty unless setUpdateCandidate finds a change list, so a
        // candidate without changes shows no heading above the text area.
        changesLabel.setText("");
    }

    public void setUpdateCandidate(UpdateCandidate candidate) {
        RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);
        String currentVersion = runtimeManager.getVersion();
        currentVersionLabel.setText(currentVersion);
        upgradeVersionLabel.setText(candidate.getVersion());

        // change log
        StringBuilder builder = new StringBuilder();
        JSONArray array = candidate.getChanges();
        if (array != null) {
            // The number of entries is passed to the localized string as an argument, so the
            // caption can state how many changes follow.
            changesLabel.textProperty().bind(I18N.createStringBinding("label_update_changes", array.length()));
            for (int ii = 0; ii < array.length(); ii++) {
                // Entries are numbered from one, with each appended through its string form. For
                // example, a two-entry array yields "1) first\n2) second\n".
                builder.append(ii + 1).append(") ").append(array.get(ii)).append("\n");
            }
            changesTextArea.setText(builder.toString());
        }
    }
}
