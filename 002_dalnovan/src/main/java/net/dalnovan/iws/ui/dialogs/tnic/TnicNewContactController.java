/*
 * Backs the contact form: binds localized labels, copies a contact's values into the text fields,
 * builds a fresh contact from the fields and checks that a name was given. The dialog calls
 * setContact after loading, then isValidContact and getContact on save.
 */
package net.dalnovan.iws.ui.dialogs.tnic;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import net.dalnovan.iws.ui.LocaleManager;

import org.apache.commons.lang3.StringUtils;

public class TnicNewContactController {

    @FXML
    private Label contactNameLabel;

    @FXML
    private TextField contactNameField;

    @FXML
    private Label contactWorkLabel;

    @FXML
    private TextField contactWorkField;

    @FXML
    private Label contactMobileLabel;

    @FXML
    private TextField contactMobileField;

    @FXML
    private Label contactHomeLabel;

    @FXML
    private TextField contactHomeField;

    @FXML
    private Label contactSipLabel;

    @FXML
    private TextField contactSipField;

    public TnicNewContactController() {
    }

    @FXML
    private void initialize() {
        contactNameLabel.textProperty().bind(LocaleManager.bindMessage("label_contact_name"));
        contactWorkLabel.textProperty().bind(LocaleManager.bindMessage("label_contact_work"));
        contactMobileLabel.textProperty().bind(LocaleManager.bindMessage("label_contact_mobile"));
        contactHomeLabel.textProperty().bind(LocaleManager.bindMessage("label_contact_home"));
        contactSipLabel.textProperty().bind(LocaleManager.bindMessage("label_contact_sip"));
    }

    /**
     * Returns a new bean each time rather than the one passed to setContact, so an edit produces a
     * separate object that the list swaps in.
     */
    public TnicContactBean getContact() {
        TnicContactBean contact = new TnicContactBean();
        contact.setName(contactNameField.getText());
        contact.setHome(contactHomeField.getText());
        contact.setMobile(contactMobileField.getText());
        contact.setSip(contactSipField.getText());
        contact.setWork(contactWorkField.getText());
        return contact;
    }

    /**
     * Does nothing for null, leaving the fields blank for a new contact.
     */
    public void setContact(TnicContactBean contact) {
        if (contact != null) {
            contactNameField.setText(contact.getName());
            contactSipField.setText(contact.getSip());
            contactHomeField.setText(contact.getHome());
            contactMobileField.setText(contact.getMobile());
            contactWorkField.setText(contact.getWork());
        }
    }

    /**
     * Only the name is required; an empty or null name marks the name field with a red background
     * and returns false, which keeps the dialog open.
     */
    public boolean isValidContact() {
        boolean result = false;

        if (!StringUtils.isEmpty(contactNameField.getText())) {
            result = true;
        } else {
            contactNameField.setStyle("-fx-background-color: #ff8080;");
        }
        return result;
    }
}
