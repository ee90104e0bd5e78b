/*
 * Warns, in an alert with OK and Cancel, that the user is leaving while an update is downloading.
 * OK closes this warning through the base handler and then opens a ConfirmLogoutDialog on the same
 * parent stage, so logging out still needs its own confirmation. Cancel keeps the base behaviour.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.ConfirmLogoutDialog;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateRunningLogoutWarnDialog extends TitleMessageDialog {

    private static Logger LOGGER = LogManager.getLogger(UpdateRunningLogoutWarnDialog.class);
    private Stage mParent;

    /**
     * Constructor
     *
     * @param parent Stage
     */
    public UpdateRunningLogoutWarnDialog(Stage parent) {
        super(parent, TitleStyle.ALERT);
        // Kept so the follow-up logout confirmation opens on the same parent stage.
        mParent = parent;
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        // use a cancel button
        setCancelVisible(true);
        textPropertyTitle(I18N.createStringBinding("title_dalnovan_alert"));
        textPropertyMessage(I18N.createStringBinding("label_exiting_while_update"));
    }

    @Override
    public void onOkPressed() {
        LOGGER.debug("User chose to logout while downloading an update");
        super.onOkPressed();
        // Created only after the base OK handling has run for this warning.
        ConfirmLogoutDialog confirmLogoutDialog = new ConfirmLogoutDialog(mParent);
        confirmLogoutDialog.show();
    }
}
