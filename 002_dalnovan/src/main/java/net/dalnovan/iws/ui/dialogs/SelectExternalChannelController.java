/*
 * Lets the user pick a channel for an invitation request. setExternalChannelEvent stores the event
 * and the owning dialog, writes a localized heading naming the identity and collaboration, and
 * fills the list. Selecting a row commits that channel to the event and closes the dialog.
 * setExternalChannelEvent must run before any selection, because the selection listener reads the
 * stored event.
 */
package net.dalnovan.iws.ui.dialogs;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.event.invite.RequestInvitationChannelEvent;
import net.dalnovan.eii.client.event.invite.ResourceChannel;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SelectExternalChannelController {
    private static final Logger LOGGER = LogManager.getLogger(SelectExternalChannelController.class);
	@FXML
	private ListView<ResourceChannel> externalChannelListView;
	private final ObservableList<ResourceChannel> data = FXCollections.observableArrayList();
	private RequestInvitationChannelEvent mExternalChannelEvent;
	private AbstractDialog mBaseDialog;

	@FXML
	private Label externalChannelLabel;

	@FXML
	private VBox externalChannelVbox;

	@FXML
	private void initialize() {
		externalChannelListView.setCellFactory(listView -> new ChannelSelectionCell(externalChannelListView));
		// There is no confirm step: each change of the selected item commits at once and closes
		// the dialog.
		externalChannelListView.getSelectionModel().selectedItemProperty().addListener((obs, old, selected) -> {
			LOGGER.debug("User selected channel " + selected.toString());
			mExternalChannelEvent.commit(selected);
			if (mBaseDialog != null) {
				mBaseDialog.close();
			}
		});
	}

	protected void setExternalChannelEvent(RequestInvitationChannelEvent ev, AbstractDialog abstractDialog) {
		mBaseDialog = abstractDialog;
		mExternalChannelEvent = ev;
		// A missing collaboration or identity leaves its argument in the heading as an empty
		// string. A present identity appears as organization: label.
		String cln = "";
		if (mExternalChannelEvent.getCollaboration().isPresent()) {
			Collaboration collaboration = mExternalChannelEvent.getCollaboration().get();
			cln = collaboration.getLabel();
		}
		String ii = "";
		if (mExternalChannelEvent.getIdentity().isPresent()) {
			Identity id = mExternalChannelEvent.getIdentity().get();
			ii = id.getOrganization() + ": " + id.getLabel();
		}
        externalChannelLabel.textProperty().bind(LocaleManager.bindMessage("label_select_channel_dialog", ii, cln));

		// Channels are appended to data, so a repeat call adds to the rows already shown.
		List<ResourceChannel> channels = ev.getChannels();
		data.addAll(channels);
		externalChannelListView.setItems(data);
	}
}
