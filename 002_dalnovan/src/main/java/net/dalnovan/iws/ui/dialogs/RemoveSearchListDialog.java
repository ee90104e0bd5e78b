/*
 * Confirms deleting a named search list. configure sets the message, title and OK and cancel
 * texts, and onOk removes the list by name through the recording manager before closing the
 * dialog.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemoveSearchListDialog extends MessageDialog {

    private static final Logger logger = LogManager.getLogger(RemoveSearchListDialog.class);
    private String searchListName;

    public RemoveSearchListDialog(Stage stage, String searchListName) {
        super(stage, AlertType.INFO);
        this.searchListName = searchListName;
    }

    @Override
    public final void configure() {

        // The list name is the argument of the message text, which uses the same key as
        // RemoveFavoriteDialog.
        this.setMessageBinding(LocaleManager.bindMessage("message_are_you_sure_delete_list", this.searchListName));
        this.setTitleBinding(LocaleManager.bindMessage("label_are_you_sure"));

        this.setOkText(LocaleManager.bindMessage("button_ok_label"));
        this.setCancelText(LocaleManager.bindMessage("button_cancel_label"));
    }

    @Override
    public final void onOk() {
        if (logger.isDebugEnabled()) {
            logger.debug("Removing search list: " + this.searchListName);
        }
        ApplicationContext context = ApplicationContext.getInstance();
        // Runs before super.onOk, so if removal throws, the dialog stays open.
        context.getRecordingManager().removeSearchList(this.searchListName);
        super.onOk();
    }


}
