/*
 * Ownerless alert telling the user the application instance failed to start. It shows only OK,
 * which runs the base OK handling and then calls Platform.exit.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.application.Platform;

import net.dalnovan.iws.application.I18N;

public class FailedToStartAppDialog extends TitleMessageDialog {

    public FailedToStartAppDialog() {
        super(null, TitleStyle.ALERT);
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();
        setCancelVisible(false);

        textPropertyMessage(I18N.createStringBinding("label_instance_failed"));
        textPropertyTitle(I18N.createStringBinding("title_dalnovan_alert"));
    }

    @Override
    public void onOkPressed() {
        super.onOkPressed();
        Platform.exit();
    }
}
