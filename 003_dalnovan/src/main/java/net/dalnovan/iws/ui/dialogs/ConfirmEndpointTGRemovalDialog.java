/*
 * Asks the user to confirm removing one endpoint from one talkgroup, and on OK performs the
 * removal through the workspace context. The constructor only stores the talkgroup and endpoint.
 * dialogSetup reads their names to build the localized title, button and message text, then runs
 * the base setup and shows the cancel button. onOkPressed sends the removal, keyed by talkgroup
 * name and endpoint id, before handing back to the base class.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmEndpointTGRemovalDialog extends TitleMessageDialog {

    private static Logger LOGGER = LogManager.getLogger(ConfirmEndpointTGRemovalDialog.class);

    private Talkgroup mTalkgroup;
    private Endpoint mEndpoint;

    public ConfirmEndpointTGRemovalDialog(Stage parent, Talkgroup talkgroup, Endpoint endpoint) {
        super(parent, TitleStyle.INFO);
        mTalkgroup = talkgroup;
        mEndpoint = endpoint;
    }

    @Override
    public void dialogSetup() {
        textPropertyTitle(I18N.createStringBinding("menu_remove_endpoint_talkgroup"));
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
        // The display name joins agency and name with ": ", so agency "Fire" and name "Engine 5"
        // give "Fire: Engine 5".
        String name = mEndpoint.getAgency() + ": " + mEndpoint.getName();
        textPropertyMessage(I18N.createStringBinding("message_are_you_sure_remove_from", name, mTalkgroup.getName()));

        super.dialogSetup();
        setCancelVisible(true);
    }

    @Override
    public void onOkPressed() {
        LOGGER.debug("Removing " + mEndpoint.getEndpointId() + " from talkgroup " + mTalkgroup.getName());
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        // With no EdgeContext registered the removal is skipped silently, but the base OK handling
        // still runs.
        if (edgeContext != null) {
            edgeContext.getWorkspaceContext().removeTalkgroupEndpoint(mTalkgroup.getName(), mEndpoint.getEndpointId());
        }
        super.onOkPressed();
    }
}
