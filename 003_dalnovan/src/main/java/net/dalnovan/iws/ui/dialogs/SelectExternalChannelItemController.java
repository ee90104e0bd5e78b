/*
 * Controller for a single channel row. setChannel stores the selection and shows it as "number.
 * name"; for example, channel 3 named Ops displays as "3. Ops".
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.commons.data.ChannelSelection;

public class SelectExternalChannelItemController {
    private ChannelSelection mChannel;

    @FXML private Label channelLabel;

    @FXML
    private void initialize() {
    }

    public ChannelSelection getChannel() {
        return mChannel;
    }

    public void setChannel(ChannelSelection channel) {
        mChannel = channel;
        channelLabel.setText(channel.getChannel() + ". " + channel.getName());
    }
}
