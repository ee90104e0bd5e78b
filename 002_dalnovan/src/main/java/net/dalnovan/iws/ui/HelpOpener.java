/*
 * Static helper around HelpDialog: open builds a dialog for the given page and shows it; the class
 * cannot be instantiated.
 */
package net.dalnovan.iws.ui;

import net.dalnovan.iws.ui.dialogs.HelpDialog;

/**
 * Opens a help page in the help window. An open help window is pointed at the new page instead of
 * opening a second one. Must be called on the FX thread.
 */
public final class HelpOpener {

    private HelpOpener() {
    }

    public static void open(HelpPage page) {
        new HelpDialog(page).show();
    }
}
