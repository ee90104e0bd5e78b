/*
 * Hosts the contact-list view in a fixed 600x350 dialog with OK, Cancel and Help buttons.
 * getContent loads the FXML layout, keeps its controller and gives it the dialog's stage as
 * parent. OK saves contacts and call history, then asks the IncidentContext to invite the chosen
 * number for the stored endpoint, while Cancel saves only the contacts. Help opens the TNIC
 * invitation help dialog.
 */
package net.dalnovan.iws.ui.dialogs.tnic;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.ButtonDialogBase;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialogSelector;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TnicContactListDialog extends ButtonDialogBase {

    private Logger LOGGER = LogManager.getLogger(TnicContactListDialog.class);

    /**
     * Set only in getContent, and each button handler uses it, so the content has to be loaded
     * before any button is handled.
     */
    private TnicContactListController mController;

    private IncidentContext mIncidentContext;
    private String mEndpointId;

    public TnicContactListDialog(Stage parent, IncidentContext incidentContext, String endpointId) {
        super(parent);
        this.mIncidentContext = incidentContext;
        this.mEndpointId = endpointId;
    }

    @Override
    protected void dialogSetup() {
        super.dialogSetup();
        setHelpVisible(true);
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
    }

    @Override
    protected Point2D initialSize() {
        return new Point2D(600, 350);
    }

    @Override
    protected boolean initializeResizeable() {
        return false;
    }

    @Override
    public Node getContent() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/tnic_contact_list.fxml"));
            node = loader.load();
            mController = loader.getController();
            mController.setParent(getStage());
        } catch (IOException e) {
            LOGGER.error("Unable to load fxml", e);
        }
        return node;
    }

    @Override
    public void onOkPressed() {
        // The number is read before saving, and savePreviousCalls stores the same editor text as
        // the last call when it is non-empty.
        String number = mController.getNumber();
        LOGGER.debug("Inviting TNIC with number: "+ number);
        mController.saveContacts();
        mController.savePreviousCalls();
        // The number goes to the invitation exactly as typed, even when it is empty.
        mIncidentContext.inviteTnic(mEndpointId, number);
        super.onOkPressed();
    }

    @Override
    public void onCancelPressed() {
        // Contact edits are kept on cancel, but the call history and last call are not saved.
        mController.saveContacts();
        super.onCancelPressed();
    }

    @Override
    public void onHelpPressed() {
        HelpDialog dialog = new HelpDialog(HelpDialogSelector.TNIC_INVITATION);
        dialog.show();
        super.onHelpPressed();
    }
}
