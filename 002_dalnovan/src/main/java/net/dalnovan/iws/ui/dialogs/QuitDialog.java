/*
 * Window-modal confirmation for quitting: OK calls ApplicationContext.shutdown and then closes the
 * dialog, while cancel only logs and closes.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Modality;
import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QuitDialog extends MessageDialog {

    private static final Logger logger = LogManager.getLogger(QuitDialog.class);

    public QuitDialog(Stage stage) {
        super(stage, AlertType.INFO);
    }

    @Override
    public final void configure() {
        super.configure();
        setCancelEnabled(true);
        // title - localized
        // message - localized
        setTitleBinding(LocaleManager.bindMessage("title_quit"));
        setMessageBinding(LocaleManager.bindMessage("label_close_edge_app"));
    }

    @Override
    protected final Modality getModality() {

        return Modality.WINDOW_MODAL;
    }

    @Override
    public final void onOk() {
        logger.debug("User chose to 'QUIT'...");
        // Called before super.onOk closes the dialog, so an exception here leaves the dialog open.
        ApplicationContext.getInstance().shutdown();
        super.onOk();
    }

    @Override
    public final void onCancel() {
        logger.debug("User canceled 'QUIT'");
        super.onCancel();
    }
}
