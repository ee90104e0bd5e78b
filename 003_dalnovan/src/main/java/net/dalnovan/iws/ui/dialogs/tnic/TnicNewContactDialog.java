/*
 * Wraps the contact form in a dialog that either creates or edits a contact and reports the result
 * to a TnicContactListener. The two-argument constructor leaves mEditContact null, which means
 * create mode, and the three-argument one stores the bean being edited. On Save the form is
 * validated first. Only a valid form notifies the listener and reaches the base OK handling, so an
 * invalid one just highlights the name.
 */
package net.dalnovan.iws.ui.dialogs.tnic;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.ButtonDialogBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TnicNewContactDialog extends ButtonDialogBase {

    private Logger LOGGER = LogManager.getLogger(TnicNewContactDialog.class);

    private TnicContactListener mListener;
    private TnicNewContactController mController;

    /**
     * Null unless the edit constructor was used, and the dialog's mode is decided by checking it.
     */
    private TnicContactBean mEditContact;

    public TnicNewContactDialog(Stage parent, TnicContactListener listener) {
        super(parent);
        this.mListener = listener;
    }

    public TnicNewContactDialog(Stage parent, TnicContactListener listener, TnicContactBean editContact) {
        super(parent);
        this.mListener = listener;
        this.mEditContact = editContact;
    }

    @Override
    protected void dialogSetup() {
        super.dialogSetup();
        textPropertyOkButton(I18N.createStringBinding("button_save_label"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
    }

    @Override
    protected boolean initializeResizeable() {
        return false;
    }

    @Override
    public Node getContent() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/tnic_new_contact.fxml"));
            node = loader.load();
            mController = loader.getController();
            // If the edit contact is not null, meaning we are editing then call in the contact bean
            mController.setContact(mEditContact);
        } catch (IOException e) {
            LOGGER.error("Unable to load fxml", e);
        }
        return node;
    }

    @Override
    public void onOkPressed() {
        // Call the listener only if the contact is valid
        if(mController.isValidContact()) {
            if(mListener != null) {
                if(mEditContact != null) {
                    // The stored original bean is passed so the list controller can find it with
                    // equals and replace it.
                    mListener.onContactEdited(mEditContact, mController.getContact());
                } else {
                    mListener.onTnicContact(mController.getContact());
                }
            }
            super.onOkPressed();
        }
    }
}
