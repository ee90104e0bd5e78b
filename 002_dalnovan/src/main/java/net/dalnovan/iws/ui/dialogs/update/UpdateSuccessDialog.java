/*
 * Tells the user the update has downloaded and offers a restart. OK, or closing when autoRestart
 * is set, runs getOwnerScreen. Cancel, available only without autoRestart, moves on to the next
 * window, as a close does in that case.
 */
package net.dalnovan.iws.ui.dialogs.update;

import java.io.File;

import javafx.stage.Stage;

import net.dalnovan.client.update.UpdateCandidate;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateSuccessDialog extends MessageDialog {

    private static final Logger LOGGER = LogManager.getLogger(UpdateSuccessDialog.class);

    private final boolean autoRestart;

    public UpdateSuccessDialog(Stage stage, boolean autoRestart) {
        super(stage, AlertType.INFO);
        this.autoRestart = autoRestart;
    }

    @Override
    public final void configure() {
        super.configure();
        // With autoRestart there is no Cancel, and closing the window restarts as well.
        setCancelEnabled(!autoRestart);
        setCancelText(LocaleManager.bindMessage("button_cancel_label"));
        setTitleBinding(LocaleManager.bindMessage("title_update_success"));
        setOkText(LocaleManager.bindMessage("button_update_ok_restart"));
        setMessageBinding(LocaleManager.bindMessage("label_update_manual_restart"));
    }

    @Override
    public final void onOk() {
        super.onOk();
        LOGGER.debug("Update successful - restarting");
        getOwnerScreen();
    }

    @Override
    public final void onCancel() {
        LOGGER.debug("Cancel is pressed");
        super.onCancel();
        AppController.getInstance().showNextWindow();
    }

    @Override
    protected final void onClose() {
        if (autoRestart) {
            getOwnerScreen();
        } else {
            AppController.getInstance().showNextWindow();
        }
    }

    // Opens the downloaded update file and shuts the application down
    private static void getOwnerScreen() {
        ApplicationContext context = ApplicationContext.getInstance();
        UpdateCandidate candidate = context.getUpdateManager().getDownloadCandidate();
        // Without a download candidate, nothing is opened and the application keeps running.
        if (candidate != null) {
            File update = new File(candidate.getFileLocation());
            FxUtils.openFileWithWait(update, true);
            // Shutdown happens only after the open call has returned.
            context.shutdown();
        }
    }


}
