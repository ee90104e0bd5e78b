/*
 * A MessageDialog with Cancel enabled and its OK and Cancel labels bound to locale messages. After
 * the base OK handling it calls an optional OkListener, so a caller can act on the confirmation.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.stage.Modality;
import javafx.stage.Stage;

import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmDialog extends MessageDialog {

    private Modality modality2 = Modality.NONE;

    private OkListener okListener;

    private static final Logger LOGGER = LogManager.getLogger(MessageDialog.class);

    public ConfirmDialog(Stage origin, AlertType type) {
        super(origin, type);
    }

    @Override
    public final void configure() {
        setCancelEnabled(true);
        setCancelText(LocaleManager.bindMessage("button_cancel"));
        setOkText(LocaleManager.bindMessage("button_ok_label"));

    }


    @Override
    public void onOk() {
        // The base handling runs first and the listener second; with no listener set, OK behaves
        // as it does in MessageDialog.
        super.onOk();
        if (okListener != null) {
            okListener.onOk();
        }
    }

    public final void setOkListener(OkListener listener) {
        okListener = listener;
    }
}
