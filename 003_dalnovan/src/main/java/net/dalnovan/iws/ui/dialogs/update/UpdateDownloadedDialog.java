/*
 * Tells the user that an update has been downloaded and offers to restart now or cancel. OK asks
 * the update manager for the installer file, opens it and waits, then ends the JavaFX application.
 * Cancelling or closing the window returns to the login dialog.
 */
package net.dalnovan.iws.ui.dialogs.update;

import java.io.File;

import javafx.application.Platform;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.Application;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateDownloadedDialog extends TitleMessageDialog {

    private Logger LOGGER = LogManager.getLogger(UpdateDownloadedDialog.class);

    public UpdateDownloadedDialog(Stage parent) {
        super(parent, TitleStyle.INFO);
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        // use a cancel button
        setCancelVisible(true);
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
        // set labels
        textPropertyTitle(I18N.createStringBinding("title_update_success"));
        textPropertyOkButton(I18N.createStringBinding("button_update_ok_restart"));
        textPropertyMessage(I18N.createStringBinding("label_update_manual_restart"));

    }

    @Override
    public void onOkPressed() {
        // The base OK handling runs before the installer is launched.
        super.onOkPressed();

        LOGGER.debug("Update successful - restarting");
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if (edgeContext != null) {
            File file = edgeContext.getUpdateManager().getInstaller();
            if (file != null) {
                // The file is opened with the true flag, and the call waits before exit is
                // requested. If the update manager returns no installer file, the application
                // still exits.
                UiRunner.openFileAndWait(file, true);
            }
            // Exit happens only when an EdgeContext is registered; without one, OK just runs the
            // base handling.
            Platform.exit();
        }
    }

    @Override
    public void onCancelPressed() {
        LOGGER.debug("Cancel is pressed");
        super.onCancelPressed();
        ApplicationContext.get(Application.class).showLoginDialog(false);
    }

    @Override
    protected void onCloseRequest() {
        // Closing the window shows the login dialog, as Cancel does, but skips the base cancel
        // handler.
        ApplicationContext.get(Application.class).showLoginDialog(false);
    }
}
