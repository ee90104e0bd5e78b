/*
 * Shows a confirmation prompt listing the endpoints about to be invited, one line per target in
 * the form organization: label.
 */
package net.dalnovan.iws.ui.dialogs;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmInviteEndpointsController {
	private static final Logger LOGGER = LogManager.getLogger(ConfirmInviteEndpointsController.class);
	private final ObservableList<String> mList = FXCollections.observableArrayList();
	@FXML
	private Label confirmInvitesLabel;
	@FXML
	private ListView<String> confirmInvitesListView;

	@FXML
	private void initialize() {
		confirmInvitesLabel.textProperty().bind(LocaleManager.bindMessage("label_are_you_sure_invite_endpoints"));
	}

	/**
	 * Targets without an identity are skipped. mList is not cleared, so a second call appends to
	 * the earlier entries; for example, two calls with one target each show two lines.
	 */
	public void setEndpoints(List<EntityResponse> targets) {
		for (EntityResponse res : targets) {
			res.getIdentity().ifPresent(id -> mList.add(id.getOrganization() + ": " + res.getEntityLabel()));
		}
		confirmInvitesListView.setItems(mList);
	}
}
