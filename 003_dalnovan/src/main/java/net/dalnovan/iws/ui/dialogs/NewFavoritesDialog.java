/*
 * Input dialog that creates a favorites list named by the entered text and, when it was
 * constructed with agencies, adds each of them to the new list. Blank input leaves the dialog open
 * with nothing done. The help button opens the help dialog on the new-favorite page.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.FavoritesManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewFavoritesDialog extends TitleInputDialog {
    private static Logger LOGGER = LogManager.getLogger(NewFavoritesDialog.class);
    /**
     * Null when built with the single-argument constructor; a varargs call with no agencies gives
     * an empty array, which adds nothing.
     */
    private String[] mAgencies;

    public NewFavoritesDialog(Stage parent) {
        super(parent, TitleStyle.INFO);
    }

    public NewFavoritesDialog(Stage parent, String... agencies) {
        this(parent);
        mAgencies = agencies;
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
        textPropertyCancelButton(I18N.createStringBinding("button_cancel_label"));
        textPropertyTitle(I18N.createStringBinding("menu_create_new_search_list"));
        setHelpVisible(true);
    }

    @Override
    public void onOkPressed() {
        if (!isInputBlank()) {
            final String name = getTextInput();
            final EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
            // Without an edge context nothing is created, but base OK handling still runs.
            if (edgeContext != null) {
                LOGGER.debug("Creating new Favorite list: " + name);
                final FavoritesManager favoritesManager = edgeContext.getWorkspaceContext().getFavoritesManager();
                // The list is created first so the agencies that follow have a list to be added to
                // by name.
                favoritesManager.createFavoritesList(name);

                // If we also have a list of agencies to add to this new favorite, let's add them
                if (mAgencies != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < mAgencies.length; i++) {
                        favoritesManager.addAgencyToList(name, mAgencies[i]);
                        // Example: agencies "A" and "B" log as "A, B, ".
                        stringBuilder.append(mAgencies[i]).append(", ");
                    }
                    LOGGER.debug("adding agencies to favorite " + stringBuilder.toString());
                }
            }
            super.onOkPressed();
        }
    }

    @Override
    public void onHelpPressed() {
        // The help dialog is shown before base help handling runs.
        HelpDialog helpDialog = new HelpDialog(HelpDialogSelector.NEW_FAVORITE);
        helpDialog.show();
        super.onHelpPressed();
    }
}
