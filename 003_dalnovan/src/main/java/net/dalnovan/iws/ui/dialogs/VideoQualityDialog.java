/*
 * Shows the video quality controls, loaded from FXML, inside a button dialog with apply,
 * reset-to-defaults and help buttons and no cancel button. Parameters given to the second
 * constructor are pushed into the controller as soon as the content loads; otherwise the
 * controller starts from the workspace context. Apply opens a confirmation dialog with the current
 * values, reset puts the workspace defaults into the sliders, and help opens the video quality
 * help page.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.I18N;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VideoQualityDialog extends ButtonDialogBase {

    private final static Logger LOGGER = LogManager.getLogger(VideoQualityDialog.class);

    /**
     * Set only in getContent; the button handlers use it, so they rely on the content having
     * loaded.
     */
    private VideoQualityController mController;
    private VideoQualityController.Parameters mParameters;
    private Stage mParent;

    public VideoQualityDialog(Stage parent) {
        super(parent);
        mParent = parent;
    }

    public VideoQualityDialog(Stage parent, VideoQualityController.Parameters openWithParameters) {
        this(parent);
        mParameters = openWithParameters;
    }

    @Override
    protected void dialogSetup() {
        super.dialogSetup();

        textPropertyOkButton(     I18N.createStringBinding("button_apply_setting") );
        textPropertyNeutralButton(I18N.createStringBinding("button_reset_to_defaults"));
        setNeutralVisible(true);
        setCancelVisible(false);
        setHelpVisible(true);
    }

    @Override
    public Node getContent() {
        Node node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/video_quality_dialog.fxml"));
            node = loader.load();
            mController = loader.getController();

            // Applied after load, so the controller's initialize has already filled its lists and
            // placed the sliders; these values then override the workspace values.
            if(mParameters != null) {
                mController.setParameters(mParameters);
            }

        } catch (IOException e) {
            LOGGER.error("Unable to load video quality controls", e);
        }
        return node;
    }

    @Override
    protected Point2D initialSize() {
        // A height of -1 leaves the height unset
        return new Point2D(444, -1);
    }

    @Override
    public void onOkPressed() {
        super.onOkPressed();

        // The confirm dialog gets the parent stage and a snapshot of the chosen values; nothing
        // here writes them to the workspace context.
        new VideoConfirmQualityDialog(mParent,mController.getParameters()).show();
    }

    @Override
    public void onNeutralPressed() {
        super.onNeutralPressed();

        mController.resetToDefault();
    }

    @Override
    public void onHelpPressed() {
        super.onHelpPressed();

        final HelpDialog helpDialog = new HelpDialog(HelpDialogSelector.VIDEO_TRANSMIT_QUALITY);
        helpDialog.show();
    }
}
