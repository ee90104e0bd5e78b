/*
 * Fills a titled dialog, with OK enabled and cancel disabled, with a message from its own layout.
 * The message is given either as a locale binding or as plain text; the binding wins when both are
 * set. buildStage is the only place that creates the message controller, so setMessageBinding can
 * push a new message into an already built dialog, while setMessageText only takes effect on the
 * next build.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.DoubleProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.dalnovan.iws.ui.LocaleManager;

public class MessageDialog extends TitleDialogBase {

    private static final Logger logger = LogManager.getLogger(MessageDialog.class);

    private TitleMessageDialogController messageController;
    private StringBinding messageBinding;
    private String messageText;
    /**
     * Defaults to NONE, so the two-argument constructor yields a non-modal dialog.
     */
    private Modality modality = Modality.NONE;

    public MessageDialog(Stage stage, AlertType alertType) {
        super(stage, alertType);
    }

    public MessageDialog(Stage stage, AlertType alertType, Modality modality) {
        super(stage, alertType);
        this.modality = modality;
    }

    @Override
    public Node buildStage() {
        try {
            FXMLLoader fxmlLoader =
                new FXMLLoader(getClass().getResource("/layout/dialogs/message_dialog.fxml"));
            Node content = fxmlLoader.load();

            messageController = fxmlLoader.getController();
            if (this.messageBinding != null) {
                messageController.setAlert(this.messageBinding);
            } else {
                messageController.setAlert(this.messageText);
            }
            return content;
        } catch (IOException e) {
            logger.error("Unable to load alert dialog", e);
        }
        // Reached only after a load failure has been logged; the caller then receives null as the
        // content.
        return null;
    }

    @Override
    public void configure() {
        setCancelEnabled(false);
        setCancelText(LocaleManager.bindMessage("button_cancel"));
        setOkText(LocaleManager.bindMessage("button_ok_label"));
    }

    @Override
    protected Modality getModality() {
        return this.modality;
    }

    public final void setMessageBinding(StringBinding messageBinding) {
        this.messageBinding = messageBinding;
        if (messageController != null) {
            messageController.setAlert(this.messageBinding);
        }
    }

    public final void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    /**
     * Returns the message controller's preferred width property; the controller exists only after
     * buildStage has run, so an earlier call throws NullPointerException.
     */
    public final DoubleProperty isOwnerOnScreen() {
        return messageController.prefWidthProperty();

    }

}
