/*
 * Confirms deleting a named saved search list and, on OK, deletes it through the workspace search
 * manager. It mirrors the favorites deletion dialog but uses a different manager.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteSearchDialog extends TitleMessageDialog {

    private static Logger LOGGER = LogManager.getLogger(DeleteSearchDialog.class);

    private String mSearchName;

    public DeleteSearchDialog(Stage parent, String searchName) {
        super(parent, TitleStyle.INFO);
        mSearchName = searchName;
    }

    @Override
    public void dialogSetup() {
        // The search name fills the same message key that is used for favorites lists.
        textPropertyMessage(I18N.createStringBinding("message_are_you_sure_delete_list", mSearchName));
        textPropertyTitle(I18N.createStringBinding("label_are_you_sure"));
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
    }

    @Override
    public void onOkPressed() {
        LOGGER.debug("Removing search list: " + mSearchName);
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        // With no EdgeContext registered the deletion is skipped, but the base OK handler still
        // runs.
        if (edgeContext != null) {
            edgeContext.getWorkspaceContext().getSearchManager()
                    .deleteSearchList(mSearchName);
        }
        super.onOkPressed();
    }
}
