/*
 * Alert-styled dialog with only an OK button, telling the user that another instance is running;
 * pressing OK ends the JavaFX application.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.application.Platform;
import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;

public class AppAlreadyRunningDialog extends TitleMessageDialog {

    public AppAlreadyRunningDialog(Stage parent) {
        super(parent, TitleStyle.ALERT);
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        setCancelVisible(false);
        setOkVisible(true);
        textPropertyTitle(I18N.createStringBinding("title_dalnovan_alert"));
        textPropertyMessage(I18N.createStringBinding("message_another_instance_running"));
    }

    @Override
    public void onOkPressed() {
        super.onOkPressed();
        // Exit comes after the inherited handling, so listeners run and the dialog closes first.
        Platform.exit();
    }
}
