/*
 * Window-modal confirmation for quitting the application. The message names the application as
 * reported by RuntimeManager. OK calls Platform.exit, while cancel only logs before passing to the
 * base handler.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.application.Platform;
import javafx.stage.Modality;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmQuitDialog extends TitleMessageDialog {

    private Logger LOGGER = LogManager.getLogger(ConfirmQuitDialog.class);

    public ConfirmQuitDialog(Stage parent) {
        super(parent, TitleStyle.INFO);
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();

        setCancelVisible(true);

        textPropertyTitle(I18N.createStringBinding("title_quit"));
        // The application name is read when the dialog is set up and fills the argument of the
        // "label_close_app" message.
        RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);
        textPropertyMessage(I18N.createStringBinding("label_close_app", runtimeManager.getApplicationName()));
    }

    @Override
    protected Modality initializeModality() {
        return Modality.WINDOW_MODAL;
    }

    @Override
    public void onOkPressed() {
        LOGGER.debug("User chose to 'QUIT' of application...");
        // Platform.exit asks the JavaFX runtime to shut down; the base OK handler still runs
        // afterwards within this call.
        Platform.exit();
        super.onOkPressed();
    }

    @Override
    public void onCancelPressed() {
        LOGGER.debug("User canceled 'QUIT'");
        super.onCancelPressed();
    }
}
