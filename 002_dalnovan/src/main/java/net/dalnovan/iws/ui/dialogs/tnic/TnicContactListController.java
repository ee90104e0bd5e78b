/*
 * Drives the invitation's contact list: a table of saved contacts and an editable combo of
 * previous numbers, both loaded from the contact store when the form is initialized. Clicking a
 * cell copies that cell's value into the number field, and a right-click menu either opens the
 * contact dialog for a new or edited entry, which reports back through the listener methods, or
 * deletes the selected one. Changes live only in the in-memory lists until the owning dialog calls
 * saveContacts and savePreviousCalls; setParent supplies the stage used as parent for the opened
 * dialogs.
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

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.core.ContactRecord;
import net.dalnovan.iws.app.ContactStore;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TnicContactListController implements TnicContactListener {
    private static final Logger LOGGER = LogManager.getLogger(TnicContactListController.class);

    /**
     * Backs the table once loadContacts sets it as the items, so adds, edits and removals here
     * show up directly.
     */
    private final ObservableList<TnicContactBean> mContactData = FXCollections.observableArrayList();
    /**
     * Backs the number combo; the last call is kept at its front.
     */
    private final ObservableList<String> mCallData = FXCollections.observableArrayList();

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

    private Stage mParentStage;

    private ContactStore mContactManager;

    public TnicContactListController() {
    }

    /**
     * Called by FXMLLoader after the fields are injected; the store is fetched before the two load
     * calls, which read from it.
     */
    @FXML
    private void initialize() {
        numberToCallLabel.textProperty().bind(LocaleManager.bindMessage("label_enter_a_number_to_call"));
        contactListLabel.textProperty().bind(LocaleManager.bindMessage("label_choose_a_contact"));

        contactColumn1.textProperty().bind(LocaleManager.bindMessage("label_tnic_column_name"));
        contactColumn2.textProperty().bind(LocaleManager.bindMessage("label_tnic_column_work"));
        contactColumn3.textProperty().bind(LocaleManager.bindMessage("label_tnic_column_mobile"));
        contactColumn4.textProperty().bind(LocaleManager.bindMessage("label_tnic_column_home"));
        contactColumn5.textProperty().bind(LocaleManager.bindMessage("label_tnic_column_sip"));


        // The menu is rebuilt on each secondary press so its edit and delete entries reflect
        // whether a row is selected at that moment.
        contactTableView.setOnMousePressed(event -> {
            if (event.getButton() == MouseButton.SECONDARY) {
                contactTableView.setContextMenu(createContextMenu());
            }
        });

        contactTableView.setRowFactory(param -> {
            TableRow<TnicContactBean> row = new TableRow<>();
            // Rows are created with a click handler so a primary click anywhere on a row updates
            // the number field from the current selection.
            row.setOnMouseClicked(event -> {
                if (event.getButton() == MouseButton.PRIMARY) {
                    updateSelectedNumber();
                }
            });
            return row;
        });

        // Each factory looks up the bean's matching getter by the given name, so these strings
        // must match the getter names in TnicContactBean.
        contactColumn1.setCellValueFactory(new PropertyValueFactory<>("name"));
        contactColumn2.setCellValueFactory(new PropertyValueFactory<>("work"));
        contactColumn3.setCellValueFactory(new PropertyValueFactory<>("mobile"));
        contactColumn4.setCellValueFactory(new PropertyValueFactory<>("home"));
        contactColumn5.setCellValueFactory(new PropertyValueFactory<>("sip"));

        mContactManager = ApplicationContext.getInstance().getSettingsProvider();
        loadContacts();
        loadPreviousCalls();
    }

    /**
     * Copies the value of the first selected cell, picked by its column index in the order the
     * columns are set up above, into the combo's editor; column 0 copies the name, so clicking a
     * name puts it in the number field. Nothing happens when no row is selected.
     */
    private void updateSelectedNumber() {
        TnicContactBean selectedItem = contactTableView.getSelectionModel().getSelectedItem();
        if (selectedItem != null) {
            TablePosition position = contactTableView.getSelectionModel().getSelectedCells().get(0);
            int column = position.getColumn();
            switch (column) {
                case 0:
                    numberToCallCombo.getEditor().setText(selectedItem.getName());
                    break;
                case 1:
                    numberToCallCombo.getEditor().setText(selectedItem.getWork());
                    break;
                case 2:
                    numberToCallCombo.getEditor().setText(selectedItem.getMobile());
                    break;
                case 3:
                    numberToCallCombo.getEditor().setText(selectedItem.getHome());
                    break;
                case 4:
                    numberToCallCombo.getEditor().setText(selectedItem.getSip());
                    break;
                default:
                    // do nothing
            }
        }
    }

    public void setParent(Stage parent) {
        this.mParentStage = parent;
    }

    /**
     * Returns whatever text is in the editor, typed or copied from a cell, not necessarily an item
     * of the list.
     */
    public String getNumber() {
        return numberToCallCombo.getEditor().getText();
    }

    @Override
    public void onTnicContact(TnicContactBean tnicContactBean) {
        mContactData.add(tnicContactBean);
    }

    /**
     * Replaces every entry equal by value to the old contact, so two identical entries would both
     * be changed.
     */
    @Override
    public void onContactEdited(TnicContactBean oldContact, TnicContactBean newContact) {
        for (int i = 0; i < mContactData.size(); i++) {
            if (mContactData.get(i).equals(oldContact)) {
                mContactData.set(i, newContact);
            }
        }

    }

    private void loadContacts() {
        List<ContactRecord> contacts = mContactManager.loadContacts();
        for (ContactRecord contactRecord : contacts) {
            mContactData.add(contactToBean(contactRecord));
        }

        contactTableView.setItems(mContactData);
    }

    /**
     * Puts the last call first and removes only its first earlier occurrence: with history [a, b,
     * c] and last call b the list becomes [b, a, c]; with last call x it becomes [x, a, b, c]. A
     * null last call leaves the history as stored and the editor text null.
     */
    private void loadPreviousCalls() {
        List<String> calls = mContactManager.loadPreviousCalls();
        String lastCall = mContactManager.loadLastCall();

        for (String previousCall : calls) {
            mCallData.add(previousCall);
        }

        if (lastCall != null) {
            for (int i = 0; i < mCallData.size(); i++) {
                String call = mCallData.get(i);
                if (StringUtils.equals(call, lastCall)) {
                    mCallData.remove(i);
                    break;
                }
            }

            mCallData.add(0, lastCall);
        }

        numberToCallCombo.setItems(mCallData);
        numberToCallCombo.getEditor().setText(lastCall);
    }

    /**
     * Converts every bean back to a record and passes the whole current list to the store.
     */
    public void saveContacts() {
        List<ContactRecord> contacts = new ArrayList<>();
        for (TnicContactBean tnicContactBean : mContactData) {
            contacts.add(beanToContact(tnicContactBean));
        }

        mContactManager.saveContacts(contacts);
    }


    /**
     * Stores the combo's item list, to which the typed number is not added here, and stores the
     * typed number as last call only when it is not empty, so the next load moves it to the front.
     */
    public void savePreviousCalls() {
        mContactManager.savePreviousCalls(numberToCallCombo.getItems());

        String lastCall = numberToCallCombo.getEditor().getText();
        if (!StringUtils.isEmpty(lastCall)) {
            mContactManager.saveLastCall(lastCall);
        }
    }

    private TnicContactBean contactToBean(ContactRecord contact) {
        TnicContactBean tnicContactBean = new TnicContactBean();
        tnicContactBean.setHome(contact.getHome());
        tnicContactBean.setWork(contact.getWork());
        tnicContactBean.setSip(contact.getSip());
        tnicContactBean.setMobile(contact.getMobile());
        tnicContactBean.setName(contact.getName());
        return tnicContactBean;
    }

    private ContactRecord beanToContact(TnicContactBean bean) {
        return new ContactRecord(bean.getName(), bean.getWork(), bean.getMobile(), bean.getHome(), bean.getSip());
    }

    /**
     * Always offers a new entry; edit and delete are added only when a row is selected while the
     * menu is built, and their handlers read the selection again when chosen, doing nothing if it
     * was cleared since.
     */
    private ContextMenu createContextMenu() {
        ContextMenu contextMenu = new ContextMenu();

        MenuItem newContact = new MenuItem();
        newContact.textProperty().bind(LocaleManager.bindMessage("label_new"));
        newContact.setOnAction(event -> {
            LOGGER.debug("New tnic contact called");
            TnicContactDialog dialog = new TnicContactDialog(mParentStage, this);
            dialog.show();
        });

        contextMenu.getItems().addAll(newContact);

        TnicContactBean selectedItem = contactTableView.getSelectionModel().getSelectedItem();
        if (selectedItem != null) {
            MenuItem edit = new MenuItem();
            edit.textProperty().bind(LocaleManager.bindMessage("label_edit"));
            edit.setOnAction(event -> {
                TnicContactBean selectedContact = contactTableView.getSelectionModel().getSelectedItem();
                if (selectedContact != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Edit tnic contact on " + selectedContact.toString());
                    }
                    // The dialog receives the list's own bean, which onContactEdited later matches
                    // by equality to find the row to replace.
                    TnicContactDialog dialog = new TnicContactDialog(mParentStage, this, selectedContact);
                    dialog.show();
                }
            });

            MenuItem delete = new MenuItem();
            delete.textProperty().bind(LocaleManager.bindMessage("label_delete"));
            delete.setOnAction(event -> {
                TnicContactBean selectedContact = contactTableView.getSelectionModel().getSelectedItem();
                if (selectedContact != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Delete tnic contact on " + selectedContact.toString());
                    }
                    // Removes the first entry equal by value to the selected bean.
                    mContactData.remove(selectedContact);
                }
            });

            contextMenu.getItems().addAll(edit, delete);
        }

        return contextMenu;
    }
}
