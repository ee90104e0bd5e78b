/*
 * Reports a failed update in an alert-style message dialog, choosing the message from the status
 * passed to the constructor. Two statuses get their own text and every other status gets a generic
 * one. After OK the login dialog follows, unless the failure was an update already in progress.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.Application;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws_desktop_context.backend.event.UpdateStatusEvent;

public class UpdateFailedDialog extends TitleMessageDialog {

    private UpdateStatusEvent.Status mStatus;

    public UpdateFailedDialog(Stage parent, UpdateStatusEvent.Status status) {
        super(parent, TitleStyle.ALERT);
        mStatus = status;
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        textPropertyTitle(I18N.createStringBinding("title_update_failed"));
        // For example, FAILED_FILE_VERIFICATION selects the verification message, while any status
        // not named here falls through to the generic failure text.
        switch (mStatus) {
            case FAILED_ALREADY_IN_PROGRESS:
                textPropertyMessage(I18N.createStringBinding("label_update_already_in_progress"));
                break;
            case FAILED_FILE_VERIFICATION:
                textPropertyMessage(I18N.createStringBinding("label_update_file_verification_failure"));
                break;
            default:
                textPropertyMessage(I18N.createStringBinding("label_update_generic_failure"));
                break;
        }
    }

    @Override
    public void onOkPressed() {
        super.onOkPressed();
        // open the login dialog unless the failure was an update already in progress
        if (!mStatus.equals(UpdateStatusEvent.Status.FAILED_ALREADY_IN_PROGRESS)) {
            ApplicationContext.get(Application.class).showLoginDialog(false);
        }
    }
}
