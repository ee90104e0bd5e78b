/*
 * Dialog shown while an update downloads. OK is disabled, and tryOpen loads the layout with its
 * UpdateProgressController. updateProgress forwards percent values to that controller. Cancelling
 * or closing stops the download and moves on to the next window.
 */
package net.dalnovan.iws.ui.dialogs.update;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.ButtonDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateProgressDialog extends ButtonDialog {

    private static final Logger LOGGER = LogManager.getLogger(UpdateProgressDialog.class);
    /**
     * Null until tryOpen has loaded the layout; updateProgress depends on it.
     */
    private UpdateProgressController progressController;

    public UpdateProgressDialog(Stage owner) {
        super(owner);
    }

    @Override
    protected final void configure() {
        super.configure();
        setOkEnabled(false);
        setCancelText(LocaleManager.bindMessage("button_cancel_label"));
    }

    @Override
    public final Node tryOpen() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/update/update_progress_dialog.fxml"));
            node = loader.load();
            progressController = loader.getController();
        } catch (IOException e) {
            LOGGER.error("Unable to load fxml", e);
        }
        return node;
    }

    @Override
    public final void onCancel() {
        LOGGER.debug("Cancel pressed on update... canceling");
        // The download is cancelled before the dialog closes.
        ApplicationContext.getInstance().getUpdateManager().cancelDownloadUpdate();
        super.onCancel();
        AppController.getInstance().showNextWindow();
    }

    public final void updateProgress(int progress) {
        progressController.notifyProgress(progress);
    }

    @Override
    protected final void onClose() {
        // Closing the window cancels the download as Cancel does, but without the base cancel
        // handling.
        ApplicationContext.getInstance().getUpdateManager().cancelDownloadUpdate();
        AppController.getInstance().showNextWindow();
    }
}
