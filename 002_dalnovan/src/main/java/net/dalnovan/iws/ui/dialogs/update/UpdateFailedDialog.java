/*
 * An alert that explains why an update failed, choosing its message from the Status value. On OK
 * it decides whether the application exits or continues.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.stage.Stage;

import net.dalnovan.client.update.Status;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;

public final class UpdateFailedDialog extends MessageDialog {

    private final Status status;
    private final boolean exitOnClose;

    public UpdateFailedDialog(Stage stage, Status status, boolean exitOnClose) {
        super(stage, AlertType.ALERT);
        this.status = status;
        this.exitOnClose = exitOnClose;
    }

    @Override
    public final void configure() {
        super.configure();
        setTitleBinding(LocaleManager.bindMessage("title_update_failed"));
        // Two statuses get their own messages; every other status gets the generic failure text.
        switch (status) {
            case FAILED_ALREADY_IN_PROGRESS: {
                setMessageBinding(LocaleManager.bindMessage("label_update_already_in_progress"));
                break;
            }
            case FAILED_FILE_VERIFICATION: {
                setMessageBinding(LocaleManager.bindMessage("label_update_file_verification_failure"));
                break;
            }
            default: {
                setMessageBinding(LocaleManager.bindMessage("label_update_generic_failure"));
            }
        }
    }

    @Override
    public final void onOk() {
        super.onOk();
        // An update already in progress is only acknowledged, with no shutdown and no next window.
        // For other statuses, exitOnClose chooses between shutdown and the next window.
        if (!status.equals(Status.FAILED_ALREADY_IN_PROGRESS)) {
            if (exitOnClose) {
                ApplicationContext.getInstance().shutdown();
            } else {
                AppController.getInstance().showNextWindow();
            }
        }
    }
}
