/*
 * Fills a confirmation view for changed video quality settings. initialize binds every caption
 * label to a localized message. setParameters then binds the value labels to localized messages
 * formatted with the chosen frame rate, scale and bitrate. It also decides whether the profile row
 * is shown and whether it reads yes or no.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.video.VideoProfile;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.ui.LocaleManager;

public class VideoConfirmQualityController {
    @FXML private Label confirmVideoTitle;
    @FXML private Label videoSettingLabel;
    @FXML private Label frameRateLabel;
    @FXML private Label scaleLabel;
    @FXML private Label bitRateLabel;
    @FXML private Label confirmVideoSettingsLabel;
    @FXML private Label frameRateValue;
    @FXML private Label scaleValue;
    @FXML private Label bitRateValue;
    @FXML private HBox hboxVideoProfile;
    @FXML private Label videoProfileLabel;
    @FXML private Label videoProfileValue;

    public void initialize() {
        confirmVideoTitle.textProperty().bind(LocaleManager.bindMessage("title_video_settings_change"));
        videoSettingLabel.textProperty().bind(LocaleManager.bindMessage("label_new_video_settings"));
        frameRateLabel.textProperty().bind(LocaleManager.bindMessage("label_video_framerate"));
        scaleLabel.textProperty().bind(LocaleManager.bindMessage("label_video_size"));
        bitRateLabel.textProperty().bind(LocaleManager.bindMessage("label_video_bitrate"));
        confirmVideoSettingsLabel.textProperty().bind(LocaleManager.bindMessage("label_confirm_video_settings"));
        videoProfileLabel.textProperty().bind(LocaleManager.bindMessage("label_video_profile_resolution_label_short"));
    }

    public void setParameters(VideoQualitySettings settings) {
        frameRateValue.textProperty().bind(LocaleManager.bindMessage("label_video_framerate_count", settings.getFrameRate()));
        // Scale is passed as a percentage, so a scale of 0.5 reaches the message format as 50.0.
        scaleValue.textProperty().bind(LocaleManager.bindMessage("label_video_size_count", settings.getScale() * 100.0));
        bitRateValue.textProperty().bind(LocaleManager.bindMessage("label_video_bitrate_count", settings.getBitrate()));

        PreferenceStore preferences = ApplicationContext.getInstance().getSettings();
        // The profile row appears only when the stored display mode and the settings' encoder
        // differ under !=; when hidden it is also unmanaged, so it leaves no gap.
        boolean visible = preferences.getDisplayMode() != settings.getEncoder();
        // The row reads yes when the encoder is anything other than VideoProfile.getDefault(), and
        // no when it is that default.
        boolean isChecked = settings.getEncoder() != VideoProfile.getDefault();

        hboxVideoProfile.setVisible(visible);
        hboxVideoProfile.setManaged(visible);
        videoProfileValue.textProperty().bind(isChecked ? LocaleManager.bindMessage("yes_lower") : LocaleManager.bindMessage("no_lower"));
    }
}
