/*
 * Confirms deleting a named favorite. configure sets the message, title and button texts, and onOk
 * removes the favorite through the favorites manager before closing the dialog.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemoveFavoriteDialog extends MessageDialog {

    private static final Logger logger = LogManager.getLogger(RemoveFavoriteDialog.class);
    private String favoriteName;

    public RemoveFavoriteDialog(Stage stage, String favoriteName) {
        super(stage, AlertType.INFO);
        this.favoriteName = favoriteName;
    }

    @Override
    public final void configure() {

        // The favorite name is the argument of the message text; the same message key serves
        // RemoveSearchListDialog.
        this.setMessageBinding(LocaleManager.bindMessage("message_are_you_sure_delete_list", this.favoriteName));
        this.setTitleBinding(LocaleManager.bindMessage("label_are_you_sure"));

        this.setOkText(LocaleManager.bindMessage("button_ok_label"));
        this.setCancelText(LocaleManager.bindMessage("button_cancel_label"));
    }

    @Override
    public final void onOk() {
        if (logger.isDebugEnabled()) {
            logger.debug("Removing favorite: " + this.favoriteName);
        }
        ApplicationContext context = ApplicationContext.getInstance();
        // Removes the favorite by name; super.onOk then closes the dialog, and if removal throws,
        // the dialog stays open.
        context.getFavoritesManager().removeFavorite(this.favoriteName);
        super.onOk();
    }


}
