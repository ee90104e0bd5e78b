/*
 * Shows a form for creating or editing one contact and reports the result to a listener when
 * saved. tryOpen loads the form and pre-fills it from the contact being edited; onOk validates the
 * form and, only if it is valid, tells the listener either that a new contact exists or that an
 * existing one was replaced, then closes.
 */
package net.dalnovan.iws.ui.dialogs.tnic;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.ButtonDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TnicContactDialog extends ButtonDialog {
    private static final Logger LOGGER = LogManager.getLogger(TnicContactDialog.class);

    private TnicContactListener listener;
    private TnicNewContactController newContactController;
    /**
     * Null means the dialog creates a new contact; otherwise it is the instance being edited,
     * passed back unchanged so the listener can find it by equality.
     */
    private TnicContactBean contact;

    public TnicContactDialog(Stage parent, TnicContactListController listener) {
        super(parent);
        this.listener = listener;
    }

    public TnicContactDialog(Stage parent, TnicContactListController listener, TnicContactBean contactToEdit) {
        super(parent);
        this.listener = listener;
        this.contact = contactToEdit;
    }

    @Override
    protected final void configure() {
        super.configure();
        setOkText(LocaleManager.bindMessage("button_save_label"));
        setCancelText(LocaleManager.bindMessage("button_cancel_label"));
    }

    @Override
    public final Node tryOpen() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(
                    this.getClass().getResource("/layout/dialogs/view/tnic_new_contact.fxml"));
            node = loader.load();
            newContactController = loader.getController();
            // Runs after load, by which time the form's fields are injected; a null contact leaves
            // the fields empty.
            newContactController.setContact(contact);
        } catch (IOException exception) {
            LOGGER.error("Unable to load fxml", exception);
        }
        return node;
    }

    @Override
    public final void onOk() {
        if (newContactController.isValidContact()) {
            if (listener != null) {
                if (contact != null) {
                    listener.onContactEdited(contact, newContactController.getContact());
                } else {
                    listener.onTnicContact(newContactController.getContact());
                }
            }
            super.onOk();
        }
    }

    @Override
    protected final boolean isResizable() {
        return false;
    }
}
