/*
 * Shows an alert when the user tries to log out while an update is downloading. Confirming logs
 * the choice, closes this alert and then opens the logout dialog on the same stage.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.stage.Stage;

import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.LogoutDialog;
import net.dalnovan.iws.ui.dialogs.MessageDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogoutDuringUpdateDialog extends MessageDialog {
    private static final Logger LOG = LogManager.getLogger(LogoutDuringUpdateDialog.class);
    private Stage stage;
    public LogoutDuringUpdateDialog(Stage stage)
    {
        super(stage, AlertType.ALERT);
        this.stage = stage;
    }

    @Override
    public final void configure() {
        super.configure();
        // Cancel is enabled so the user can back out, in which case no logout dialog is opened.
        setCancelEnabled(true);

        setTitleBinding(LocaleManager.bindMessage("title_dalnovan_alert"));
        setMessageBinding(LocaleManager.bindMessage("label_exiting_while_update"));
    }

    @Override
    public final void onOk() {
        LOG.debug("User chose to logout while downloading an update");
        super.onOk();
        new LogoutDialog(stage).show();
    }
}
