/*
 * Alert shown when an endpoint could not be added to or removed from a talkgroup. An ADD action
 * selects the add message; any other action, including null, selects the remove message, because
 * equals is called on the constant. Both messages get the endpoint as "agency: name" and the
 * talkgroup name. The base setup runs before the message and title are assigned.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupMemberEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TalkgroupMemberFailedDialog extends TitleMessageDialog {
    private Logger LOGGER = LogManager.getLogger(TalkgroupMemberFailedDialog.class);

    private TalkgroupMemberEvent mMemberEvent;

    public TalkgroupMemberFailedDialog(Stage parent, TalkgroupMemberEvent event) {
        super(parent, TitleStyle.ALERT);
        mMemberEvent = event;
    }

    @Override
    public void dialogSetup() {
        LOGGER.debug("Showing unable to invite member dialog");

        super.dialogSetup();
        Endpoint endpoint = mMemberEvent.getEndpoint();
        String name = endpoint.getAgency() + ": " + endpoint.getName();
        if(TalkgroupMemberEvent.Action.ADD.equals(mMemberEvent.getAction())) {
            textPropertyMessage(I18N.createStringBinding("message_cant_add_endpoint_to_talkgroup", name, mMemberEvent.getTalkgroupName()));
        } else {
            textPropertyMessage(I18N.createStringBinding("message_cant_remove_endpoint_from_talkgroup", name, mMemberEvent.getTalkgroupName()));
        }

        textPropertyTitle(I18N.createStringBinding("title_dalnovan_alert"));
    }
}
