/*
 * Tells the user that no update is available, using an info-style message dialog whose title and
 * message are bound to localized strings; buttons and behaviour are those of TitleMessageDialog.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;

public class UpdateUnavailableDialog extends TitleMessageDialog {

    public UpdateUnavailableDialog(Stage parent) {
        super(parent, TitleStyle.INFO);
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        textPropertyTitle(I18N.createStringBinding("title_update_unavailable"));
        textPropertyMessage(I18N.createStringBinding("label_update_unavailable"));
    }
}
