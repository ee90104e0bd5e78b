/*
 * Alert shown on disconnection in which every exit path ends the application. OK, cancel and the
 * window's close request each call Platform.exit before the base handler. The message comes from
 * either a plain string or a StringBinding, depending on which constructor built the dialog.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.application.Platform;
import javafx.beans.binding.StringBinding;
import javafx.stage.Modality;
import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DisconnectedDialog extends TitleMessageDialog {

    private Logger LOGGER = LogManager.getLogger(DisconnectedDialog.class);
    private String mMessage;
    /**
     * Set only by the binding constructor; whether it is present decides which message is shown.
     */
    private StringBinding mBindingMessage;

    public DisconnectedDialog(Stage parent, String message) {
        super(parent, TitleStyle.ALERT);
        mMessage = message;
    }

    public DisconnectedDialog(Stage parent, StringBinding message) {
        super(parent, TitleStyle.ALERT);
        mBindingMessage = message;
    }

    @Override
    public void dialogSetup() {
        // A null binding means the string constructor was used, so the plain message is shown
        // instead.
        if (mBindingMessage == null) {
            textPropertyMessage(mMessage);
        } else {
            textPropertyMessage(mBindingMessage);
        }
        textPropertyTitle(I18N.createStringBinding("title_disconnected"));
        super.dialogSetup();
    }

    @Override
    protected Modality initializeModality() {
        return Modality.WINDOW_MODAL;
    }

    @Override
    public void onOkPressed() {
        LOGGER.debug("OK is pressed on Disconnect dialog");
        Platform.exit();
        super.onOkPressed();
    }

    @Override
    public void onCancelPressed() {
        LOGGER.debug("Cancel is pressed on Disconnect dialog");
        Platform.exit();
        super.onCancelPressed();
    }

    @Override
    protected void onCloseRequest() {
        LOGGER.debug("User pressed 'x' on disconnected dialog - closing app");
        Platform.exit();
        super.onCloseRequest();
    }
}
