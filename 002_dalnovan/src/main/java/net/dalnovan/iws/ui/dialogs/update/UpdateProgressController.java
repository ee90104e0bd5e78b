/*
 * Shows download progress for the update manager's download candidate. It labels the bar with that
 * candidate's version and maps a percent value onto the progress bar.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import net.dalnovan.client.update.UpdateCandidate;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateProgressController {

    private static final Logger LOGGER = LogManager.getLogger(UpdateProgressController.class);
    private ApplicationContext mContext;
    @FXML
    private ProgressBar updateProgress;
    @FXML
    private Label updatingToLabel;

    @FXML
    private void initialize() {
        // The download candidate must already be set when the layout loads, because its version is
        // read here.
        mContext = ApplicationContext.getInstance();
        UpdateCandidate downloadCandidate = mContext.getUpdateManager().getDownloadCandidate();
        updatingToLabel.textProperty().bind(LocaleManager.bindMessage("label_downloading_update", downloadCandidate.getVersion()));
    }

    public void notifyProgress(int progress) {
        // Converts a percent to a fraction, so 45 becomes 0.45; values are not clamped.
        updateProgress.setProgress(progress / 100.0D);
    }
}
