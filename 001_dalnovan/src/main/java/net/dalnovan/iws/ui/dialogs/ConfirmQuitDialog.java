/*
 * Asks the user to confirm quitting: OK asks the JavaFX application to exit, Cancel only closes
 * the dialog. The message depends on whether a registered RuntimeManager reports a non-local
 * runtime.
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

    /**
     * Constructor for ConfirmQuitDialog
     *
     * @param parent Parent stage if there is one (null is alright).
     */
    public ConfirmQuitDialog(Stage parent) {
        super(parent, TitleStyle.INFO);
    }

    /**
     * BaseDialog calls this before building the scene, so the cancel flag and texts set here are
     * in place when ButtonDialogBase builds the buttons.
     */
    @Override
    public void dialogSetup() {
        super.dialogSetup();
        setCancelVisible(true);

        textPropertyTitle(I18N.createStringBinding("title_quit"));
        RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);
        // With no RuntimeManager registered, the local message is used.
        if (runtimeManager != null && !runtimeManager.isLocalEpswRuntime()) {
            textPropertyMessage(I18N.createStringBinding("label_close_edge_app"));
        } else {
            textPropertyMessage(I18N.createStringBinding("label_close_iws_app"));
        }
    }

    @Override
    protected Modality initializeModality() {
        return (Modality.WINDOW_MODAL);
    }

    @Override
    public void onOkPressed() {
        // Exit is requested before the base class notifies button listeners and closes the dialog.
        LOGGER.debug("User chose to 'QUIT' of application...");
        Platform.exit();  // exit the fx application
        super.onOkPressed();
    }

    @Override
    public void onCancelPressed() {
        LOGGER.debug("User canceled 'QUIT'");
        super.onCancelPressed();
    }
}
