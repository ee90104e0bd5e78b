/*
 * Shows an alert explaining why a search list could not be created, choosing a localized message
 * from the failure reason carried by the event. The title and message are assigned first, and then
 * the base dialog setup runs.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.backend.event.SearchFailureEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SearchFailedDialog extends TitleMessageDialog {
    private Logger LOGGER = LogManager.getLogger(SearchFailedDialog.class);

    private SearchFailureEvent mEvent;

    public SearchFailedDialog(Stage parent, SearchFailureEvent event) {
        super(parent, TitleStyle.ALERT);
        mEvent = event;
    }

    @Override
    public void dialogSetup() {
        textPropertyTitle(I18N.createStringBinding("edge_error_dialog_title"));

        // Only ALREADY_EXISTS gets its own message. Every other reason is logged and falls back to
        // the generic text. Both branches fill in the search name from the event.
        switch (mEvent.getReason()) {
            case ALREADY_EXISTS:
                textPropertyMessage(I18N.createStringBinding("label_list_exists_create_error", mEvent.getSearchName()));
                break;
            default:
                LOGGER.debug("Unhandled FavoritesFailedEvent: " + mEvent.getReason());
                textPropertyMessage(I18N.createStringBinding("label_generic_list_create_error", mEvent.getSearchName()));
                break;
        }

        super.dialogSetup();
    }
}
