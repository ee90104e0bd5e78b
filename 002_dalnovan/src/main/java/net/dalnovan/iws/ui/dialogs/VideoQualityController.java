/*
 * Controller for the video quality dialog: initialize binds the localized texts, fills three value
 * lists, sizes each slider to its list, and hooks label converters and change listeners, then
 * loads the stored values through setParameters. getParameters reads the current values and the
 * profile checkbox back out, and resetToDefault pushes defaults through the same setParameters
 * path.
 */
package net.dalnovan.iws.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.video.VideoProfile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Backs the video quality dialog. Each slider works on list indices: position i stands for entry i
 * of the matching list, and the slider listeners copy that entry into the current value. Values are
 * read from the preference store; storing them is left to the confirm dialog.
 */
public class VideoQualityController {

  private static final Logger LOGGER = LogManager.getLogger(VideoQualityController.class);

  /**
   * Highest bitrate offered, in kbit/s; the steps are 128 kbit/s apart.
   */
  private static final int MAX_BITRATE = 2048;

  /**
   * Filled once in initialize; slider position i maps to index i, so the lists must be built
   * before configSlider reads their sizes.
   */
  final List<Integer> mBitrates = new ArrayList<>();
  final List<Double> mFrameRates = new ArrayList<>();
  final List<Double> mScales = new ArrayList<>();

  /**
   * Current values, set by setParameters and read by getParameters; package-private like the three
   * SliderLabel fields, so code in this package, such as the listeners given this controller, can
   * reach them.
   */
  double mCurrentFramerate;
  int mCurrentBitrate;
  double mCurrentScale;

  @FXML private Label videoQualityTitleText;
  @FXML private Label videoQualitySubtitleText;
  @FXML private Slider frameRateSlider;
  @FXML Label frameRateSliderLabel;
  @FXML private Label frameRateLabel;
  @FXML private Slider videoSizeSlider;
  @FXML Label videoSizeSliderLabel;
  @FXML private Label videoSizeLabel;
  @FXML private Slider bitRateSlider;
  @FXML private Label bitRateLabel;
  @FXML Label bitRateSliderLabel;
  @FXML private CheckBox videoProfileCheckBox;

  /**
   * Taken from ApplicationContext in initialize; resetToDefault reads it too, so it must only be
   * called after the FXML has loaded.
   */
  private PreferenceStore mSettings;

  @FXML
  private void initialize() {
    mSettings = ApplicationContext.getInstance().getSettings();
    videoQualityTitleText.textProperty().bind(LocaleManager.bindMessage("title_video_quality_dialog"));
    videoQualitySubtitleText.textProperty().bind(LocaleManager.bindMessage("subtitle_video_quality_dialog"));
    videoSizeLabel.textProperty().bind(LocaleManager.bindMessage("label_video_size"));
    bitRateLabel.textProperty().bind(LocaleManager.bindMessage("label_video_bitrate"));
    frameRateLabel.textProperty().bind(LocaleManager.bindMessage("label_video_framerate"));
    videoProfileCheckBox.textProperty().bind(LocaleManager.bindMessage("label_video_profile_resolution_label_short"));

    // Eight scales, 0.125, 0.25 ... 1.0; all are exact binary fractions, so the == match in
    // setSliderFromValue can find them.
    for (int i = 1; i <= 8; i++) {
      mScales.add(i * 0.125);
    }
    // Sixteen entries: 128, 256 ... 2048.
    for (int bitrate = 128; bitrate <= MAX_BITRATE; bitrate += 128) {
      mBitrates.add(bitrate);
    }
    // Five frame rates: 10, 15, 20, 25 and 30.
    for (int rate = 10; rate <= 30; rate += 5) {
      mFrameRates.add((double) rate);
    }

    configSlider(videoSizeSlider, mScales.size());
    videoSizeSlider.setLabelFormatter(new ScaleLabelConverter(this,
        LocaleManager.formatMessage("label_video_smaller"), LocaleManager.formatMessage("label_video_larger")));
    // Listeners are added before setParameters below, so moving a slider to its stored position
    // also passes through them.
    videoSizeSlider.valueProperty().addListener(new ScaleChangeListener(this));

    configSlider(bitRateSlider, mBitrates.size());
    bitRateSlider.setLabelFormatter(new BitrateLabelConverter(this,
        LocaleManager.formatMessage("label_video_lower_bandwidth"), LocaleManager.formatMessage("label_video_higher_bandwidth")));
    bitRateSlider.valueProperty().addListener(new BitrateChangeListener(this));

    configSlider(frameRateSlider, mFrameRates.size());
    frameRateSlider.setLabelFormatter(new FrameRateLabelConverter(this,
        LocaleManager.formatMessage("label_video_sharpness"), LocaleManager.formatMessage("label_video_motion")));
    frameRateSlider.valueProperty().addListener(new FrameRateChangeListener(this));

    // Stored values: scale, bitrate, frame rate and the encoder profile.
    setParameters(new VideoQualitySettings(mSettings.getOpacity(), mSettings.getZoom(),
        mSettings.getFontSize(), mSettings.getDisplayMode()));
  }

  public final VideoQualitySettings getParameters() {
    return new VideoQualitySettings(mCurrentScale, mCurrentFramerate, mCurrentBitrate,
        videoProfileCheckBox.isSelected() ? VideoProfile.PROFILE_42E01F_EXTENDED : VideoProfile.getDefault());
  }

  /**
   * Labels are bound to the given values first; a value that matches no slider entry leaves that
   * slider where it was.
   */
  public final void setParameters(VideoQualitySettings parameters) {
    mCurrentScale = parameters.getScale();
    // Example: scale 0.5 is shown as 50.0 and puts the slider at index 3.
    videoSizeSliderLabel.textProperty().bind(LocaleManager.bindMessage("label_video_size_count", mCurrentScale * 100));
    setSliderFromValue(videoSizeSlider, mScales, mCurrentScale);

    // mCurrentBitrate keeps the given value even when setSliderFromValue finds no match, so
    // getParameters returns it until the slider is moved.
    mCurrentBitrate = parameters.getBitrate();
    bitRateSliderLabel.textProperty().bind(LocaleManager.bindMessage("label_video_bitrate_count", mCurrentBitrate));
    // E.g. 1024 kbit/s is entry 7.
    setSliderFromValue(bitRateSlider, mBitrates, mCurrentBitrate);

    mCurrentFramerate = parameters.getFrameRate();
    frameRateSliderLabel.textProperty().bind(LocaleManager.bindMessage("label_video_framerate_count", mCurrentFramerate));
    // E.g. 25.0 lands on index 3, while 24.0 matches nothing and the slider stays put.
    setSliderFromValue(frameRateSlider, mFrameRates, mCurrentFramerate);

    // Any profile other than the default ticks the box, and a ticked box always reads back as
    // PROFILE_42E01F_EXTENDED in getParameters.
    videoProfileCheckBox.setSelected(parameters.getEncoder() != VideoProfile.getDefault());
  }

  /**
   * Moves the controls to the default values without storing them.
   */
  public final void resetToDefault() {
    setParameters(new VideoQualitySettings(mSettings.getVolume(), mSettings.getRatio(),
        mSettings.getPageSize(), VideoProfile.getDefault()));
  }

  /**
   * Major ticks only at both ends and one minor tick per index between, so snapping lands on the
   * indices 0..count-1.
   */
  private void configSlider(Slider slider, int count) {
    slider.setOrientation(Orientation.HORIZONTAL);
    slider.setShowTickMarks(true);
    slider.setShowTickLabels(true);
    slider.setSnapToTicks(true);
    slider.setMin(0);
    // Example for the five frame rates: max 4, one major unit of 4 and three minor ticks give
    // ticks at 0, 1, 2, 3 and 4.
    slider.setMax(count - 1);
    slider.setMajorTickUnit(count - 1);
    slider.setMinorTickCount(count - 2);
  }

  private void setSliderFromValue(Slider slider, List<? extends Number> values, double value) {
    for (int i = 0; i < values.size(); i++) {
      // Exact comparison; if two entries matched, the later index would win because the loop does
      // not stop.
      if (values.get(i).doubleValue() == value) {
        LOGGER.debug("Loading initial slider value of: " + value);
        slider.setValue(i);
      }
    }
  }
}
