/*
 * Confirms removing a member from a collaboration. The message names the member as "<organization
 * label>: <member label>" together with the collaboration label. On OK the dialog closes first.
 * Then, if a pending invitation was issued to that member for this collaboration, it is withdrawn;
 * otherwise the member is removed from the collaboration.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.incident.member.MemberListItemController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RemoveMemberDialog extends MessageDialog {

    private static final Logger logger = LogManager.getLogger(MemberListItemController.class);

    private Member member;
    private Collaboration collaboration;

    public RemoveMemberDialog(final Stage stage, final Collaboration collaboration, final Member member) {
        super(stage, AlertType.INFO);
        this.member = member;
        this.collaboration = collaboration;
    }

    @Override
    public final void configure() {
        super.configure();

        setCancelEnabled(true);
        setOkEnabled(true);

        String memberString = member.getOrganizationLabel() + ": " + member.getLabel();

        this.setMessageBinding(LocaleManager.bindMessage("message_are_you_sure_remove_from", memberString,
                this.collaboration.getLabel()));
        this.setTitleBinding(LocaleManager.bindMessage("title_remove_member"));
    }

    @Override
    public final void onOk() {
        // The dialog closes before the collaboration changes are made, so a failure below does not
        // keep it open.
        super.onOk();
        if (logger.isDebugEnabled()) {
            logger.debug("Removing " + this.member.getLabel() + " from " + this.collaboration.getLabel());
        }
        ApplicationContext context = ApplicationContext.getInstance();
        ClientSession session = context.getClientSession();
        CollaborationsManager collaborationsManager = session.getCollaborationsManager();
        //check (pending) invited entity
        for(Invitation invitation : collaborationsManager.getPendingIssuedInvites()) {
            if(invitation.getInviteeUuid().equals(this.member.getUuid())
                    && invitation.getCollaborationUuid().equals(this.collaboration.getUuid())) {
                collaborationsManager.uninviteEntity(this.collaboration.getUuid(), invitation.getUuid());
                return;
            }
        }
        //remove added entity
        collaborationsManager.removeEntity(this.collaboration.getUuid(), this.member.getUuid());
    }
}
