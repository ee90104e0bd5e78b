/*
 * Alert explaining why a favorites list operation failed, driven by the reason carried in a
 * FavoritesFailedEvent.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.backend.event.FavoritesFailedEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FavoritesFailedDialog extends TitleMessageDialog {

    private Logger LOGGER = LogManager.getLogger(FavoritesFailedDialog.class);

    private FavoritesFailedEvent mEvent;

    public FavoritesFailedDialog(Stage parent, FavoritesFailedEvent event) {
        super(parent, TitleStyle.ALERT);
        mEvent = event;
    }

    @Override
    public void dialogSetup() {
        textPropertyTitle(I18N.createStringBinding("edge_error_dialog_title"));
        // ALREADY_EXISTS gets its own message. Every other reason is logged and shown with a
        // generic message, and both messages receive the list name from the event.
        switch(mEvent.getReason()) {
            case ALREADY_EXISTS:
                textPropertyMessage(I18N.createStringBinding("label_list_exists_create_error",
                        mEvent.getFavoritesName()));
                break;
            default:
                LOGGER.debug("Unhandled FavoritesFailedEvent: " + mEvent.getReason());
                textPropertyMessage(I18N.createStringBinding("label_generic_list_create_error",
                        mEvent.getFavoritesName()));
        }

        // The base setup runs only after the title and message have been set.
        super.dialogSetup();
    }
}
