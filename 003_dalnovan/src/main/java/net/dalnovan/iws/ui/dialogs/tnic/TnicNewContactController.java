/*
 * Drives the form for one contact's five fields and is used both for creating and for editing.
 * getContact builds a new bean from the current field texts on each call. setContact fills the
 * fields from a bean and ignores null. isValidContact requires a non-empty name and tints the name
 * field when it is missing.
 */
package net.dalnovan.iws.ui.dialogs.tnic;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import net.dalnovan.iws.application.I18N;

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

    @FXML
    private void initialize() {
        // Bind i18n
        contactNameLabel.textProperty().bind(I18N.createStringBinding("label_contact_name"));
        contactWorkLabel.textProperty().bind(I18N.createStringBinding("label_contact_work"));
        contactMobileLabel.textProperty().bind(I18N.createStringBinding("label_contact_mobile"));
        contactHomeLabel.textProperty().bind(I18N.createStringBinding("label_contact_home"));
        contactSipLabel.textProperty().bind(I18N.createStringBinding("label_contact_sip"));
    }

    public TnicContactBean getContact() {
        // A fresh bean on each call, so in edit mode the listener receives a separate object that
        // replaces the original in the list.
        TnicContactBean contact = new TnicContactBean();
        contact.setName(contactNameField.getText());
        contact.setHome(contactHomeField.getText());
        contact.setMobile(contactMobileField.getText());
        contact.setSip(contactSipField.getText());
        contact.setWork(contactWorkField.getText());
        return contact;
    }

    public void setContact(TnicContactBean tnicContactBean) {
        // Null means create mode, and the fields keep whatever the FXML gives them.
        if(tnicContactBean != null) {
            contactNameField.setText(tnicContactBean.getName());
            contactSipField.setText(tnicContactBean.getSip());
            contactHomeField.setText(tnicContactBean.getHome());
            contactMobileField.setText(tnicContactBean.getMobile());
            contactWorkField.setText(tnicContactBean.getWork());
        }
    }

    public boolean isValidContact() {
        boolean valid = false;
        // Currently the only required field is Name, otherwise it makes no sense to create a contact
        // without a name
        if(!StringUtils.isEmpty(contactNameField.getText())) {
            valid = true;
        } else {
            // Highlight the missing name
            contactNameField.setStyle("-fx-background-color: #ff8080;");
        }

        return valid;
    }
}
