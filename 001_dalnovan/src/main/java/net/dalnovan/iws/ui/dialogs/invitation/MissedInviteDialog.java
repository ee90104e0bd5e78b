/*
 * Alert-style dialog telling the user that an invitation was missed, offering only an OK button
 * and a Help button. The caller builds it with a parent stage, supplies the invitation through
 * setInvitation, then shows it. getContentArea loads the missed-invite layout and passes the
 * stored invitation to AlertMissedInviteController, and Help opens the missed-invite help page.
 */
package net.dalnovan.iws.ui.dialogs.invitation;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialogSelector;
import net.dalnovan.iws.ui.dialogs.TitleDialogBase;
import net.dalnovan.iws.ui.dialogs.TitleStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MissedInviteDialog extends TitleDialogBase {
    private Logger LOGGER = LogManager.getLogger(MissedInviteDialog.class);
    private Invitation mInvitation;

    public MissedInviteDialog(Stage parent) {
        super(parent, TitleStyle.ALERT);
    }

    /**
     * Must be called before the content area is built, because getContentArea hands mInvitation to
     * the controller, which dereferences it immediately.
     */
    public void setInvitation(Invitation invitation) {
        mInvitation = invitation;
    }

    @Override
    public void dialogSetup() {
        // Hiding Cancel leaves OK as the only button that dismisses the dialog, and making Help
        // visible is what lets onHelpPressed fire.
        setCancelVisible(false);
        setHelpVisible(true);

        textPropertyTitle(I18N.createStringBinding("title_missed_invitation"));
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
    }

    @Override
    public Node getContentArea() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(
                    getClass().getResource("/layout/dialogs/view/alert_missed_invite.fxml"));
            node = loader.load();
            AlertMissedInviteController alertMissedInviteController = loader.getController();
            alertMissedInviteController.setInvitation(mInvitation);
        } catch (IOException e) {
            LOGGER.error("Unable to load MissedInvite content", e);
        }
        return node;
    }

    @Override
    public void onHelpPressed() {
        // The help dialog is opened before the base handler runs.
        HelpDialog helpDialog = new HelpDialog(HelpDialogSelector.MISSED_INVITE);
        helpDialog.show();

        super.onHelpPressed();
    }
}
