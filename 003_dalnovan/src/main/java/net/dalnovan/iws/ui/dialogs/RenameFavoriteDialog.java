/*
 * Input dialog that renames the favorites list named at construction to the entered text. Blank
 * input leaves the dialog open with nothing done. Otherwise it asks the favorites manager to
 * rename the list, and base OK handling runs even when no edge context is registered.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.FavoritesManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RenameFavoriteDialog extends TitleInputDialog {
    private static Logger LOGGER = LogManager.getLogger(RenameFavoriteDialog.class);
    /**
     * Current name of the list, passed first to renameFavoritesList.
     */
    private String mRename;

    public RenameFavoriteDialog(Stage parent, String renameFavorite) {
        super(parent, TitleStyle.INFO);
        mRename = renameFavorite;
    }

    @Override
    public void dialogSetup() {
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
        textPropertyTitle(I18N.createStringBinding("menu_rename_list"));
        super.dialogSetup();
    }

    @Override
    public void onOkPressed() {
        if (!isInputBlank()) {
            final String name = getTextInput();
            final EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
            if (edgeContext != null) {
                LOGGER.debug("Renaming favorite list '" + mRename + "' to '" + name + "'");
                final FavoritesManager favoritesManager = edgeContext.getWorkspaceContext().getFavoritesManager();
                // Old name first, new name second. Example: with mRename "Units" and input "Units
                // West", the list "Units" is renamed to "Units West".
                favoritesManager.renameFavoritesList(mRename, name);
            }
            super.onOkPressed();
        }
    }
}
