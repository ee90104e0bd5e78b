/*
 * FXML controller for the invite confirmation view. Once the view is loaded it binds a localized
 * prompt to the label, and it fills the list view with one "agency: name" line per endpoint handed
 * in by ConfirmInviteEndpointsDialog.
 */
package net.dalnovan.iws.ui.dialogs;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.application.I18N;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmInviteEndpointsController {
    private Logger LOGGER = LogManager.getLogger(ConfirmInviteEndpointsController.class);

    private ObservableList<String> mList = FXCollections.observableArrayList();
    @FXML
    private Label confirmInvitesLabel;
    @FXML
    private ListView<String> confirmInvitesListView;

    @FXML
    private void initialize() {
        confirmInvitesLabel.textProperty().bind(I18N.createStringBinding("label_are_you_sure_invite_endpoints"));
    }

    /**
     * Appends to the backing list rather than replacing it, so each call adds rows. It must be
     * called after FXML injection so that the list view field is set.
     */
    public void setEndpoints(List<Endpoint> endpoints) {
        for (Endpoint endpoint: endpoints) {
            mList.add(endpoint.getAgency() + ": " + endpoint.getName());
        }
        confirmInvitesListView.setItems(mList);
    }
}
