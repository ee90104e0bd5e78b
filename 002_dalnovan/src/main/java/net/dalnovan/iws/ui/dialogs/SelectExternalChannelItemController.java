/*
 * Holds the channel shown by one list row and sets the row's label to the channel name.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.eii.client.event.invite.ResourceChannel;

public class SelectExternalChannelItemController {
	private ResourceChannel mChannel;

	public ResourceChannel getChannel() {
		return mChannel;
	}

	/**
	 * channelLabel is injected by FXML, so this call works only after the loader has run.
	 */
	public void setChannel(ResourceChannel channel) {
		mChannel = channel;
		this.channelLabel.setText(mChannel.getName());
	}

	@FXML
	private Label channelLabel;

	@FXML
	private void initialize() {

	}
}
