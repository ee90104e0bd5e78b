/*
 * ButtonDialog showing the select_external_channel layout, whose controller receives the
 * invitation event and this dialog so it can commit the pick and close. configure hides OK and
 * offers Help and Cancel, tryOpen builds the content, and onHelp opens the matching help page.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.eii.client.event.invite.RequestInvitationChannelEvent;
import net.dalnovan.iws.ui.HelpOpener;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets the user pick the channel of a multichannel resource being invited. Picking a channel
 * commits it to the event and closes the dialog; Cancel invites nothing.
 */
public class ChannelSelectionDialog extends ButtonDialog {

    private static final Logger LOGGER = LogManager.getLogger(ChannelSelectionDialog.class);

    /**
     * The event the chosen channel is written into; it is passed untouched to the layout's
     * controller.
     */
    private final RequestInvitationChannelEvent channelEvent;

    public ChannelSelectionDialog(Stage stage, RequestInvitationChannelEvent channelEvent) {
        super(stage);
        this.channelEvent = channelEvent;
    }

    @Override
    protected final void configure() {
        super.configure();
        // The selection itself commits, so there is no OK button.
        setOkEnabled(false);
        setHelpEnabled(true);
        setCancelText(LocaleManager.bindMessage("button_cancel_label"));
    }

    @Override
    protected final StringBinding getTitleBinding() {
        return LocaleManager.bindMessage("title_select_channel");
    }

    @Override
    public final Node tryOpen() {
        // Returns null if the layout cannot be loaded.
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/select_external_channel.fxml"));
            node = loader.load();
            SelectExternalChannelController controller = loader.getController();
            // Runs after load, so the controller's FXML fields are already injected when it
            // receives the event and this dialog.
            controller.setExternalChannelEvent(channelEvent, this);
        } catch (IOException e) {
            LOGGER.error("Unable to load fxml", e);
        }
        return node;
    }

    @Override
    public final void onHelp() {
        HelpOpener.open(HelpPage.SELECT_EXTERNAL_CHANNEL);
        // The help page is opened first, then whatever the base onHelp does still runs.
        super.onHelp();
    }

    @Override
    protected final Point2D getInitialPosition() {
        // Fixed starting position (400, 350) rather than one computed from the content.
        return new Point2D(400, 350);
    }
}
