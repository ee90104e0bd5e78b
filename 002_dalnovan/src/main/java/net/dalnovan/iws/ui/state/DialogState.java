package net.dalnovan.iws.ui.state;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.events.InvitationService;

/**
 * Keeps the invitation service alive, which opens the invitation dialogs from bus events.
 */
public final class DialogState {

    private final InvitationService invitationService;

    public DialogState(ApplicationContext client) {
        invitationService = new InvitationService(client);
    }
}
