/*
 * Fills the view that confirms new video settings. initialize binds the fixed captions to
 * localized strings. setParameters binds the three value labels to localized strings formatted
 * with the proposed frame rate, scale and bit rate.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.iws.application.I18N;

public class VideoConfirmQualityController
{
	@FXML private Label confirmVideoTitle;

	@FXML private Label videoSettingLabel;

	@FXML private Label frameRateLabel;

	@FXML private Label scaleLabel;

	@FXML private Label bitRateLabel;

	@FXML private Label confirmVideoSettingsLabel;

	@FXML private Label frameRateValue;

	@FXML private Label scaleValue;

	@FXML private Label bitRateValue;

	public void initialize()
	{
		confirmVideoTitle.textProperty().bind(I18N.createStringBinding("title_video_settings_change"));
		videoSettingLabel.textProperty().bind(I18N.createStringBinding("label_new_video_settings"));
		frameRateLabel.textProperty().bind(I18N.createStringBinding("label_video_framerate"));
		scaleLabel.textProperty().bind(I18N.createStringBinding("label_video_size"));
		bitRateLabel.textProperty().bind(I18N.createStringBinding("label_video_bitrate"));
		confirmVideoSettingsLabel.textProperty().bind(I18N.createStringBinding("label_confirm_video_settings"));
	}

	/**
	 * Must run after the FXML has injected the labels, and needs non-null parameters because each
	 * getter is called at once.
	 */
	public void setParameters(VideoQualityController.Parameters parameters)
	{
		frameRateValue.textProperty().bind(I18N.createStringBinding("label_video_framerate_count", parameters.getFrameRate()));
		// The scale is multiplied by 100 before formatting, so a scale of 0.75 is passed to the
		// format as 75.0.
		scaleValue.textProperty().bind(I18N.createStringBinding("label_video_size_count", parameters.getScale()*100.0));
		bitRateValue.textProperty().bind(I18N.createStringBinding("label_video_bitrate_count", parameters.getBitRate()));
	}
}
