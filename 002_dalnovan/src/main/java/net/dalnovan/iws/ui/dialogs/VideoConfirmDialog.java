/*
 * Second step of changing video quality: shows the chosen settings for confirmation. OK writes
 * them into the application's preference store and then clears media through the call controller.
 * Cancel reopens VideoQualityDialog with the same settings, so the user returns to their own
 * selection instead of the defaults.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.ui.LocaleManager;

public class VideoConfirmDialog extends ButtonDialog {

    private static final Logger logger = LogManager.getLogger(VideoConfirmDialog.class);
    private final VideoQualitySettings parameters;
    /**
     * Kept so onCancel can open the quality dialog on the same stage.
     */
    private final Stage stage2;
    private VideoConfirmQualityController confirmController;


    public VideoConfirmDialog(Stage stage, VideoQualitySettings parameters) {
        super(stage);
        this.stage2 = stage;
        this.parameters = parameters;
    }

    @Override
    protected final void configure() {
        super.configure();
        setOkText(LocaleManager.bindMessage("button_yes_apply"));
        setCancelText(LocaleManager.bindMessage("button_no_go_back"));
    }

    @Override
    public final Node tryOpen() {
        try {
            FXMLLoader fxmlLoader =
                    new FXMLLoader(getClass().getResource("/layout/dialogs/view/video_confirm_quality.fxml"));
            Parent page = fxmlLoader.load();
            confirmController = fxmlLoader.getController();
            // Settings reach the controller right after load, before the page is returned for
            // display.
            confirmController.setParameters(parameters);
            return page;
        } catch (IOException e) {
            logger.error("Unable to load video quality controls", e);
        }
        return null;
    }

    @Override
    public final void onOk() {
        super.onOk();
        PreferenceStore settings = ApplicationContext.getInstance().getSettings();
        settings.setOpacity(parameters.getScale());
        settings.setZoom(parameters.getFrameRate());
        settings.setFontSize(parameters.getBitrate());
        settings.setDisplayMode(parameters.getEncoder());
        ((CallController) ApplicationContext.getInstance().getAppServices()).clearMedia();
    }

    @Override
    public final void onCancel() {
        super.onCancel();
        new VideoQualityDialog(stage2, parameters).show();
    }

}
