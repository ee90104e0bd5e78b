/*
 * Info dialog that confirms where the error report was saved. Its message binding receives the
 * file's absolute path and its name. The initial width is 400, and -1 is passed for the height.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.File;

import javafx.geometry.Point2D;
import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;

public class SubmitErrorSuccessDialog extends TitleMessageDialog {
    private File mFile;

    public SubmitErrorSuccessDialog(Stage parent, File file) {
        super(parent, TitleStyle.INFO);
        mFile = file;
    }

    @Override
    public void dialogSetup() {
        super.dialogSetup();

        textPropertyTitle(I18N.createStringBinding("menubar_configuration_error_dialog_title"));
        textPropertyMessage(I18N.createStringBinding("submit_error_success", mFile.getAbsolutePath(), mFile.getName()));
    }

    @Override
    protected Point2D initialSize() {
        return new Point2D(400,-1);
    }
}
