/*
 * Builds a titled message dialog on TitleDialogBase that shows only the OK button. A caller sets
 * the message with either textPropertyMessage overload. getContentArea then loads the FXML view
 * and hands the message to its controller, preferring the binding when both were set. The fields
 * are read only at load time, so the message must be set before the content area is built.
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

public class TitleMessageDialog extends TitleDialogBase {
    private Logger LOGGER = LogManager.getLogger(TitleMessageDialog.class);

    private StringBinding mMessageBinding;

    private String mMessage;

    public TitleMessageDialog(Stage parent, TitleStyle titleStyle) {
        super(parent, titleStyle);
    }

    @Override
    public Node getContentArea() {
        // Stays null when the FXML fails to load; the error is logged and null is returned to the
        // caller.
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/title_message_dialog.fxml"));
            node = loader.load();
            TitleMessageDialogController controller = loader.getController();
            if (mMessageBinding != null) {
                controller.setAlert(mMessageBinding);
            } else {
                controller.setAlert(mMessage);
            }
        } catch (IOException e) {
            LOGGER.error("Unable to load alert dialog", e);
        }
        return node;
    }

    @Override
    public void dialogSetup() {
        setCancelVisible(false);
        textPropertyCancelButton(I18N.createStringBinding("button_cancel"));
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
    }

    public void textPropertyMessage(StringBinding messageBinding) {
        mMessageBinding = messageBinding;
    }

    public void textPropertyMessage(String message) {
        mMessage = message;
    }
}
