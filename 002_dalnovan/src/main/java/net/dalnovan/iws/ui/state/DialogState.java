/*
 * Created with the application context. The InvitationService field ties that service's lifetime
 * to this object, and the instance registers itself on the context to receive
 * FavoritesFailedEvent.
 */
package net.dalnovan.iws.ui.state;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.FavoritesFailedEvent;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.dialogs.ListCreateErrorDialog;
import net.dalnovan.iws.ui.events.InvitationService;

import org.greenrobot.eventbus.Subscribe;

/**
 * Keeps the invitation service alive, which opens the invitation dialogs from bus events, and
 * opens the list error dialog when a store refuses a list name.
 */
public final class DialogState {

    private final InvitationService invitationService;

    public DialogState(ApplicationContext client) {
        invitationService = new InvitationService(client);
        client.register(this);
    }

    @Subscribe
    public void onFavoritesFailed(FavoritesFailedEvent event) {
        // The dialog is built inside FxUtils.runLater rather than on the posting thread, and is
        // parented to the main stage.
        FxUtils.runLater(() -> new ListCreateErrorDialog(AppController.getInstance().getMainStage(), event).show());
    }
}
