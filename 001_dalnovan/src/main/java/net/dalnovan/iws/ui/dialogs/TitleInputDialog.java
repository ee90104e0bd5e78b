/*
 * Title dialog whose body is a message and a text field loaded from title_input_dialog.fxml. The
 * message can be a binding or a plain string, and it must be set before getContentArea runs.
 * getTextInput and isInputBlank delegate to the controller, so they need the body loaded first.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TitleInputDialog extends TitleDialogBase {
    private static Logger LOGGER = LogManager.getLogger(TitleInputDialog.class);

    private StringBinding mMessageBinding;
    private String mMessage;
    private TitleInputDialogController mController;

    public TitleInputDialog(Stage parent, TitleStyle style) {
        super(parent, style);
    }

    /**
     * A binding wins over a plain string. If neither is set, the message stays as the FXML defines
     * it.
     */
    @Override
    public Node getContentArea() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/title_input_dialog.fxml"));
            node = loader.load();

            mController = loader.getController();
            if (mMessageBinding != null) {
                mController.textPropertyMessage(mMessageBinding);
            } else if (mMessage != null) {
                mController.textPropertyMessage(mMessage);
            }
        } catch (IOException e) {
            LOGGER.error("Unable to load FXML", e);
        }
        return node;
    }

    /**
     * mController exists only after getContentArea has loaded the FXML.
     */
    String getTextInput() {
        return mController.getTextInput();
    }

    void textPropertyMessage(StringBinding stringBinding) {
        mMessageBinding = stringBinding;
    }

    void setMessage(String message) {
        mMessage = message;
    }

    boolean isInputBlank() {
        return mController.isInputBlank();
    }

    /**
     * Only the OK and Cancel labels are set here. super.dialogSetup is not invoked.
     */
    @Override
    public void dialogSetup() {
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
    }

}
