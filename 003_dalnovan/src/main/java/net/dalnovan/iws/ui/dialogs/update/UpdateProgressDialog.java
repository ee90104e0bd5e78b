/*
 * Shows download progress in a button dialog whose only visible button is Cancel. getContent loads
 * the progress layout, whose controller follows the download by itself. Cancelling and closing the
 * window both ask the update manager to stop the download and then show the login dialog.
 */
package net.dalnovan.iws.ui.dialogs.update;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.Application;
import net.dalnovan.iws.ui.dialogs.ButtonDialogBase;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateProgressDialog extends ButtonDialogBase {

    private Logger LOGGER = LogManager.getLogger(UpdateProgressDialog.class);
    private UpdateProgressController mController;

    public UpdateProgressDialog(Stage parent) {
        super(parent);
    }

    @Override
    protected void dialogSetup() {
        super.dialogSetup();
        // With OK hidden, Cancel or closing the window are the only ways to leave this dialog.
        setOkVisible(false);
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
    }

    @Override
    public Node getContent() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/update/update_progress_dialog.fxml"));
            node = loader.load();
            mController = loader.getController();
        }
        catch (IOException e) {
            // On failure the error is logged and null is returned as the content.
            LOGGER.error("Unable to load fxml", e);
        }
        return node;
    }

    @Override
    public void onCancelPressed() {
        LOGGER.debug("Cancel pressed on update... canceling");
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if (edgeContext != null) {
            // Skipped when no EdgeContext is registered; the login dialog is still shown
            // afterwards.
            edgeContext.getUpdateManager().cancelDownloadUpdate();
        }

        // The download is cancelled before the base handling runs and the login dialog appears.
        super.onCancelPressed();
        ApplicationContext.get(Application.class).showLoginDialog(false);
    }

    @Override
    protected void onCloseRequest() {
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if (edgeContext != null) {
            // Closing the window repeats the cancel request but does not run the base cancel
            // handler.
            edgeContext.getUpdateManager().cancelDownloadUpdate();
        }

        ApplicationContext.get(Application.class).showLoginDialog(false);
    }
}
