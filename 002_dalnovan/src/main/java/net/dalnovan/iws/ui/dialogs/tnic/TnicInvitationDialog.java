/*
 * Lets the user pick or type a number to invite by telephone and hands it to the invitation event.
 * tryOpen loads the contact list form and gives its controller this dialog's stage as parent for
 * nested contact dialogs. On OK the contacts and call history are saved and the typed number is
 * committed; on cancel only the contacts are saved and nothing is committed.
 */
package net.dalnovan.iws.ui.dialogs.tnic;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.eii.client.event.invite.RequestInvitationTelephoneEvent;
import net.dalnovan.iws.ui.HelpOpener;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.ButtonDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TnicInvitationDialog extends ButtonDialog {
    private static final Logger LOGGER = LogManager.getLogger(TnicInvitationDialog.class);

    private final RequestInvitationTelephoneEvent invitationEvent;
    private TnicContactListController contactListController;

    public TnicInvitationDialog(Stage parent, RequestInvitationTelephoneEvent invitationEvent) {
        super(parent);
        this.invitationEvent = invitationEvent;
    }

    @Override
    protected final void configure() {
        super.configure();
        setHelpEnabled(true);
        setOkText(LocaleManager.bindMessage("button_ok_label"));
        setCancelText(LocaleManager.bindMessage("button_cancel_label"));
    }

    @Override
    protected final Point2D getInitialPosition() {
        // The dialog opens at this fixed point instead of a computed one.
        return new Point2D(600, 350);
    }

    @Override
    public final Node tryOpen() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(
                    this.getClass().getResource("/layout/dialogs/view/tnic_contact_list.fxml"));
            node = loader.load();
            contactListController = loader.getController();
            contactListController.setParent(getStage());
        } catch (IOException exception) {
            LOGGER.error("Unable to load fxml", exception);
        }
        return node;
    }

    @Override
    public final void onOk() {
        String number = contactListController.getNumber();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Inviting TNIC with number: " + number);
        }

        // Contacts and calls are saved before commit, and savePreviousCalls records the number
        // being committed as the last call when it is not empty.
        contactListController.saveContacts();
        contactListController.savePreviousCalls();
        invitationEvent.commit(number);
        super.onOk();
    }

    @Override
    public final void onCancel() {
        // Contact edits made in the list are kept even when the invitation is cancelled, while the
        // call history and last number are not saved.
        contactListController.saveContacts();
        super.onCancel();
    }

    @Override
    public final void onHelp() {
        HelpOpener.open(HelpPage.TNIC_INVITATION);
        super.onHelp();
    }

    @Override
    protected final boolean isResizable() {
        return false;
    }
}
