/*
 * Backs the contact-picker view: a table of stored contacts and an editable combo of earlier
 * numbers, whose editor text is what getNumber returns. On FXML initialize it binds localized
 * headings and wires mouse handlers. If an EdgeContext is registered, it also loads contacts, the
 * previous-call list and the last call from the workspace's TnicContactManager. The table and
 * combo are backed by mContactData and mCallData, which the context menu, the listener callbacks
 * from TnicNewContactDialog and the two save methods read or change. Nothing is stored until the
 * owning dialog calls saveContacts or savePreviousCalls, and both go through mContactManager,
 * which is set only when an EdgeContext was found.
 */
package net.dalnovan.iws.ui.dialogs.tnic;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseButton;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.TnicContactManager;
import net.dalnovan.iws_desktop_context.context.extra.TnicContact;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * TnicNewContactDialog reports new and edited contacts back through the listener methods, because
 * createContextMenu passes this controller to it as the listener.
 */
public class TnicContactListController implements TnicContactListener {

    @FXML
    private Label numberToCallLabel;
    @FXML
    private ComboBox<String> numberToCallCombo;

    @FXML
    private Label contactListLabel;
    @FXML
    private TableColumn<TnicContactBean, String> contactColumn1;
    @FXML
    private TableColumn<TnicContactBean, String> contactColumn2;
    @FXML
    private TableColumn<TnicContactBean, String> contactColumn3;
    @FXML
    private TableColumn<TnicContactBean, String> contactColumn4;
    @FXML
    private TableColumn<TnicContactBean, String> contactColumn5;
    @FXML
    private TableView<TnicContactBean> contactTableView;

    private Logger LOGGER = LogManager.getLogger(TnicContactListController.class);

    private Stage mParentStage;

    /**
     * Becomes the table's item list in loadContacts, so adds, replacements and removals made here
     * show in the table directly.
     */
    private ObservableList<TnicContactBean> mContactData = FXCollections.observableArrayList();
    /**
     * Item list of the combo, ordered so that the last call comes first.
     */
    private ObservableList<String> mCallData = FXCollections.observableArrayList();

    private TnicContactManager mContactManager;

    @FXML
    private void initialize() {
        // Bind i18n
        numberToCallLabel.textProperty().bind(I18N.createStringBinding("label_enter_a_number_to_call"));
        contactListLabel.textProperty().bind(I18N.createStringBinding("label_choose_a_contact"));

        contactColumn1.textProperty().bind(I18N.createStringBinding("label_tnic_column_name"));
        contactColumn2.textProperty().bind(I18N.createStringBinding("label_tnic_column_work"));
        contactColumn3.textProperty().bind(I18N.createStringBinding("label_tnic_column_mobile"));
        contactColumn4.textProperty().bind(I18N.createStringBinding("label_tnic_column_home"));
        contactColumn5.textProperty().bind(I18N.createStringBinding("label_tnic_column_sip"));

        // Context menu
        contactTableView.setOnMousePressed(event -> {
            if (event.getButton() == MouseButton.SECONDARY) {
                contactTableView.setContextMenu(createContextMenu());
            }
        });

        // When the user clicks on one of the rows populate the text field
        contactTableView.setRowFactory( tv -> {
            TableRow<TnicContactBean> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getButton() == MouseButton.PRIMARY) {
                    updateSelectedNumber();
                }
            });
            return row;
        });

        // Set our columns to the bean
        contactColumn1.setCellValueFactory( new PropertyValueFactory<TnicContactBean, String>( "name" ) );
        contactColumn2.setCellValueFactory( new PropertyValueFactory<TnicContactBean, String>( "work" ) );
        contactColumn3.setCellValueFactory( new PropertyValueFactory<TnicContactBean, String>( "mobile" ) );
        contactColumn4.setCellValueFactory( new PropertyValueFactory<TnicContactBean, String>( "home" ) );
        contactColumn5.setCellValueFactory( new PropertyValueFactory<TnicContactBean, String>( "sip" ) );

        // With no EdgeContext the contact manager stays unset, nothing is loaded and only an error
        // is logged.
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if(edgeContext != null) {
            mContactManager = edgeContext.getWorkspaceContext().getTnicContactManager();

            loadContacts();
            loadPreviousCalls();
        } else {
            LOGGER.error("EdgeContext null, skipping loading of tnic contacts");
        }
    }

    // Updates what's in the edit box based on which row is selected
    private void updateSelectedNumber() {
        TnicContactBean newValue = contactTableView.getSelectionModel().getSelectedItem();
        if (newValue != null) {
            // The first selected cell's column index picks which field is copied into the combo
            // editor. For example, index 2 copies getMobile and index 0 copies the name. Any index
            // outside 0–4 leaves the editor unchanged.
            TablePosition firstCell = contactTableView.getSelectionModel().getSelectedCells().get(0);
            int column = firstCell.getColumn();
            switch (column) {
                case 0:
                    numberToCallCombo.getEditor().setText(newValue.getName());
                    break;
                case 1:
                    numberToCallCombo.getEditor().setText(newValue.getWork());
                    break;
                case 2:
                    numberToCallCombo.getEditor().setText(newValue.getMobile());
                    break;
                case 3:
                    numberToCallCombo.getEditor().setText(newValue.getHome());
                    break;
                case 4:
                    numberToCallCombo.getEditor().setText(newValue.getSip());
                    break;
            }
        }
    }

    /**
     * This stage becomes the owner of the new and edit contact dialogs.
     * TnicContactListDialog.getContent sets it.
     */
    public void setParent(Stage parent) {
        this.mParentStage = parent;
    }

    /**
     * The text may be typed by hand, picked from the combo or copied from a table cell, and it is
     * returned as is.
     */
    public String getNumber() {
        return numberToCallCombo.getEditor().getText();
    }

    @Override
    public void onTnicContact(TnicContactBean newContact) {
        // Appended at the end with no duplicate check.
        mContactData.add(newContact);
    }

    @Override
    public void onContactEdited(TnicContactBean original, TnicContactBean editedContact) {
        // Every element equal to the original is replaced, not only the first, and if none matches
        // the list is left unchanged.
        for(int i=0; i<mContactData.size(); i++) {
            if(mContactData.get(i).equals(original)) {
                mContactData.set(i, editedContact);
            }
        }
    }

    /**
     * Loads the stored contacts into the table
     */
    private void loadContacts() {
        List<TnicContact> contactList = mContactManager.loadContacts();
        for(TnicContact contact : contactList) {
            mContactData.add(contactToBean(contact));
        }
        // Setting the items after filling means the table starts out with every stored contact, in
        // the manager's order.
        contactTableView.setItems(mContactData);
    }

    private void loadPreviousCalls() {
        // For example, previous calls [A, B, C] with last call B: B at index 1 is removed and then
        // inserted at 0, giving [B, A, C]. If the last call is not in the list, it is simply
        // inserted at the top and the list grows by one. Only the first match is removed.
        List<String> prevCallList = mContactManager.loadPreviousCalls();
        String lastCall = mContactManager.loadLastCall();
        for(String call : prevCallList) {
            mCallData.add(call);
        }
        // Move the last call to the top of the list
        if(lastCall != null) {
            for(int i=0; i<mCallData.size(); i++) {
                String item = mCallData.get(i);
                if(StringUtils.equals(item, lastCall)) {
                    mCallData.remove(i);
                    break;
                }
            }
            mCallData.add(0, lastCall);

        }
        numberToCallCombo.setItems(mCallData);
        // Preset the last call
        numberToCallCombo.getEditor().setText(lastCall);
    }

    /**
     * Saves the contacts through the contact manager
     */
    public void saveContacts() {
        // Each bean is converted in table order, so the stored order follows the current table
        // list.
        List<TnicContact> contacts = new ArrayList<>();
        for(TnicContactBean bean : mContactData) {
            contacts.add(beanToContact(bean));
        }
        mContactManager.saveContacts(contacts);
    }

    public void savePreviousCalls() {
        // These items are mCallData, which this controller never extends, so the number typed now
        // is stored only as the last call below, and the next load moves it to the top.
        mContactManager.savePreviousCalls(numberToCallCombo.getItems());

        // Save the last call
        String call = numberToCallCombo.getEditor().getText();
        // StringUtils.isEmpty treats both null and "" as empty, so a blank editor keeps the
        // previously stored last call.
        if(!StringUtils.isEmpty(call)) {
            mContactManager.saveLastCall(call);
        }
    }

    /**
     * Converts a TnicContact to a TnicContactBean
     */
    private TnicContactBean contactToBean(TnicContact contact) {
        TnicContactBean tnicContactBean = new TnicContactBean();
        tnicContactBean.setHome(contact.getHome());
        tnicContactBean.setWork(contact.getWork());
        tnicContactBean.setSip(contact.getSip());
        tnicContactBean.setMobile(contact.getMobile());
        tnicContactBean.setName(contact.getName());
        return tnicContactBean;
    }

    /**
     * Converts a TnicContactBean to a TnicContact
     */
    private TnicContact beanToContact(TnicContactBean bean) {
        // The constructor takes its arguments in the order name, work, mobile, home, sip.
        TnicContact tnicContact = new TnicContact(bean.getName(), bean.getWork(), bean.getMobile(), bean.getHome(), bean.getSip());
        return tnicContact;
    }

    private ContextMenu createContextMenu() {
        // New is always offered, while Edit and Delete are added only when a row is selected as
        // the menu is built.
        final ContextMenu contextMenu = new ContextMenu();

        // New
        MenuItem newMenu = new MenuItem();
        newMenu.textProperty().bind(I18N.createStringBinding("label_new"));
        newMenu.setOnAction(action -> {
            LOGGER.debug("New tnic contact called");
            // Passing this as the listener makes a saved new contact come back through
            // onTnicContact.
            TnicNewContactDialog dialog = new TnicNewContactDialog(mParentStage, this);
            dialog.show();
            dialog.requestFocus();
        });
        contextMenu.getItems().addAll(newMenu);

        TnicContactBean contact = contactTableView.getSelectionModel().getSelectedItem();
        if(contact != null) {
            // Edit
            MenuItem editMenu = new MenuItem();
            editMenu.textProperty().bind(I18N.createStringBinding("label_edit"));
            editMenu.setOnAction(action -> {
                // The selection is read again when the action runs, because it can change between
                // building the menu and choosing the item.
                final TnicContactBean finalContact = contactTableView.getSelectionModel().getSelectedItem();
                if (finalContact != null) {
                    LOGGER.debug("Edit tnic contact on " + finalContact.toString());
                    TnicNewContactDialog dialog = new TnicNewContactDialog(mParentStage, this, finalContact);
                    dialog.show();
                }
            });
            // Delete
            MenuItem deleteMenu = new MenuItem();
            deleteMenu.textProperty().bind(I18N.createStringBinding("label_delete"));
            deleteMenu.setOnAction(action -> {
                final TnicContactBean finalContact = contactTableView.getSelectionModel().getSelectedItem();
                if (finalContact != null) {
                    LOGGER.debug("Delete tnic contact on " + finalContact.toString());
                    // Only the first equal element is removed, and the change reaches storage only
                    // when saveContacts runs.
                    mContactData.remove(finalContact);
                }
            });
            contextMenu.getItems().addAll(editMenu, deleteMenu);
        }
        return contextMenu;
    }
}
