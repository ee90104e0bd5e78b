/*
 * Shows an information-styled notice with a localized title and message about watching an
 * incident, with the cancel button hidden after the base setup.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;

public class LeaveGhostIncidentDialog extends TitleMessageDialog {

    public LeaveGhostIncidentDialog(Stage parent) {
        super(parent, TitleStyle.INFO);
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        setCancelVisible(false);
        textPropertyTitle(I18N.createStringBinding("title_watching_incident"));
        textPropertyMessage(I18N.createStringBinding("message_watching_incident"));
    }
}
