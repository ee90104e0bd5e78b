/*
 * Window-modal confirmation for logging out: OK calls ApplicationContext.logout2 and then closes
 * the dialog, while cancel only logs and closes.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Modality;
import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogoutDialog extends MessageDialog {

    private static final Logger logger = LogManager.getLogger(LogoutDialog.class);

    public LogoutDialog(Stage stage) {
        super(stage, AlertType.INFO);
    }

    @Override
    public final void configure() {
        super.configure();
        setCancelEnabled(true);
        // title - localized
        // message - localized
        setTitleBinding(LocaleManager.bindMessage("title_logout"));
        setMessageBinding(LocaleManager.bindMessage("label_logout_edge_app"));
    }

    @Override
    protected final Modality getModality() {

        // Blocks input to the owner window only, not to other application windows.
        return Modality.WINDOW_MODAL;
    }

    @Override
    public final void onOk() {
        logger.debug("User chose to 'LOGOUT' of logging...");
        // Runs before super.onOk, so the dialog is still open while it executes and stays open if
        // it throws.
        ApplicationContext.getInstance().logout2();
        super.onOk();
    }

    @Override
    public final void onCancel() {
        logger.debug("User canceled 'LOGOUT'");
        super.onCancel();
    }
}
