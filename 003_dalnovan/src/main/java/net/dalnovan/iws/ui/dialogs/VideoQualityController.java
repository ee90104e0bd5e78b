/*
 * Backs a JavaFX dialog with three sliders that pick a video scale, bitrate and frame rate from
 * fixed lists of allowed values. Each slider works on list indexes, not on the values themselves:
 * its range is 0 to list size minus one. A value listener maps the index back into the list,
 * stores the picked value in a current field and rebinds a translated count label. initialize
 * fills the lists and reads starting values from the workspace context, so setParameters,
 * resetToDefault and the listeners depend on it having run. Apart from the bitrate clamp at
 * startup, the current values reach the workspace context only through saveParameters.
 */
package net.dalnovan.iws.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.util.StringConverter;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VideoQualityController {

    private final static Logger LOGGER = LogManager.getLogger(VideoQualityController.class);

    /**
     * Allowed bitrates in steps of 128, built in configBitrateSlider from the edge context's
     * maximum; slider index i selects entry i.
     */
    private final List<Integer> mBitrates = new ArrayList<>();
    /**
     * Allowed frame rates, 10 to 30 in steps of 5, filled once by configFramerateSlider.
     */
    private final List<Double> mFrameRates = new ArrayList<>();
    /**
     * Allowed scale factors in eighths from 0.125 to 1.0, filled once by configVideoSizeSlider.
     */
    private final List<Double> mScales = new ArrayList<>();

    private WorkspaceContext mWorkspaceContext;

    /**
     * Chosen values: they start from the workspace context, then follow the sliders and
     * setParameters, and feed saveParameters and getParameters.
     */
    private double mCurrentFramerate;
    private int mCurrentBitrate;
    private double mCurrentScale;

    //Labels
    @FXML
    private Label videoQualityTitleText;

    @FXML
    private Label videoQualitySubtitleText;

    //Frame Rate Controls
    @FXML
    private Slider frameRateSlider;

    @FXML
    private Label frameRateSliderLabel;

    @FXML
    private Label frameRateLabel;

    //Video Size Controls
    @FXML
    private Slider videoSizeSlider;

    @FXML
    private Label videoSizeSliderLabel;

    @FXML
    private Label videoSizeLabel;

    //Bit Rate Controls
    @FXML
    private Slider bitRateSlider;

    @FXML
    private Label bitRateLabel;

    @FXML
    private Label bitRateSliderLabel;

    @FXML
    private void initialize() {
        final EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);

        mWorkspaceContext = edgeContext.getWorkspaceContext();

        //Multi-lingual labels
        videoQualityTitleText     .textProperty().bind( I18N.createStringBinding("title_video_quality_dialog") );
        videoQualitySubtitleText  .textProperty().bind( I18N.createStringBinding("subtitle_video_quality_dialog") );

        // The three config calls are independent of one another; each fills its own list before
        // placing its slider.
        configVideoSizeSlider();
        configBitrateSlider();
        configFramerateSlider();
    }

    /**
     * Nothing in this class calls it, so the caller decides when the chosen values take effect.
     */
    public void saveParameters() {
        mWorkspaceContext.setVideoScale(mCurrentScale);
        mWorkspaceContext.setVideoBitrate(mCurrentBitrate);
        mWorkspaceContext.setVideoFramerate(mCurrentFramerate);
    }

    /**
     * Returns a snapshot; later slider moves do not change the returned object.
     */
    public Parameters getParameters() {
        return new Parameters(mCurrentFramerate,mCurrentScale,mCurrentBitrate);
    }

    /**
     * Each block stores the value, binds the count label to it, then moves the slider. If the
     * value is in the list and differs from the slider's position, the listener fires and rebinds
     * the label to that same list value. If it is not in the list, the slider is not moved, while
     * the current field and label keep the given value.
     */
    public void setParameters(Parameters parameters) {
        mCurrentScale = parameters.getScale();
        // Scale is shown as a percentage, e.g. 0.375 gives 37.5.
        videoSizeSliderLabel.textProperty().bind(I18N.createStringBinding("label_video_size_count",mCurrentScale*100));
        setVideoScaleSliderFromValue(mCurrentScale);

        mCurrentBitrate = parameters.getBitRate();
        bitRateSliderLabel.textProperty().bind(I18N.createStringBinding("label_video_bitrate_count",mCurrentBitrate));
        setVideoBitrateSliderFromValue(mCurrentBitrate);

        mCurrentFramerate = parameters.getFrameRate();
        frameRateSliderLabel.textProperty().bind(I18N.createStringBinding("label_video_framerate_count",mCurrentFramerate));
        setVideoFrameRateSliderFromValue(mCurrentFramerate);
    }

    /**
     * Changes only the sliders and current fields; the workspace values stay as they are until
     * saveParameters.
     */
    public void resetToDefault() {
        setParameters(new Parameters(mWorkspaceContext.getVideoFramerateDefault(),
                                     mWorkspaceContext.getVideoScaleDefault(),
                                     mWorkspaceContext.getVideoBitrateDefault()));

    }

    private void configVideoSizeSlider() {
        mScales.add(0.125);
        mScales.add(0.25);
        mScales.add(0.375);
        mScales.add(0.5);
        mScales.add(0.625);
        mScales.add(0.75);
        mScales.add(0.875);
        mScales.add(1.0);


        videoSizeLabel.textProperty().bind(I18N.createStringBinding("label_video_size"));

        videoSizeSlider.setOrientation(Orientation.HORIZONTAL);
        videoSizeSlider.setShowTickMarks(true);
        videoSizeSlider.setShowTickLabels(true);
        videoSizeSlider.setSnapToTicks(true);
        // With eight scales the range is indexes 0..7. A major tick unit of size-1 puts major
        // ticks only at the two ends, and size-2 minor ticks fill the gap, so there is a tick at
        // every index and snapping lands on whole indexes.
        videoSizeSlider.setMin(0);
        videoSizeSlider.setMax(mScales.size() - 1);
        videoSizeSlider.setMajorTickUnit(mScales.size() - 1);
        videoSizeSlider.setMinorTickCount(mScales.size() - 2);

        // Matched exactly against the list: a stored 0.3 matches nothing, so the slider is not
        // moved, yet mCurrentScale still becomes 0.3.
        double scale = mWorkspaceContext.getVideoScale();
        setVideoScaleSliderFromValue(scale);
        mCurrentScale = scale;


        String smaller = I18N.get("label_video_smaller");
        String larger = I18N.get("label_video_larger");

        // Only the two end major ticks get labels: index 0 reads as the smaller text and any other
        // value as the larger one; fromString maps those texts back to the ends.
        videoSizeSlider.setLabelFormatter(new StringConverter<Double>() {
            @Override
            public String toString(Double n) {
                if (n == 0) {
                    return smaller;
                }
                return larger;
            }

            @Override
            public Double fromString(String s) {
                if (s.equals(smaller)) {
                    return 0.0;
                }
                return mScales.size() - 1.0;
            }
        });

        // Bound once with the starting value; the listener below replaces this binding on each
        // change.
        videoSizeSliderLabel.textProperty().bind(I18N.createStringBinding("label_video_size_count",scale*100));
        videoSizeSlider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // intValue truncates toward zero, so index 2.0 selects 0.375.
                Double scale = mScales.get(newValue.intValue());
                mCurrentScale = scale;
                videoSizeSliderLabel.textProperty().bind(I18N.createStringBinding("label_video_size_count",scale*100));
            }
        });
    }

    /**
     * Scans every entry with an exact comparison; a match moves the slider to that index, which
     * fires the value listener if the position changes.
     */
    private void setVideoScaleSliderFromValue(double scale) {
        for(int i = 0; i < mScales.size(); i++) {
            if(scale == mScales.get(i)) {
                LOGGER.debug("Loading initial scale of: "+scale);
                videoSizeSlider.setValue(i);
            }
        }
    }

    /**
     * The list length depends on the edge context's maximum, floored at 256 so the list always has
     * at least two entries.
     */
    private void configBitrateSlider() {
        int bitrate = mWorkspaceContext.getVideoBitrate();
        int max = 256;
        try {
            // A non-numeric maximum leaves max at 256.
            max = Integer.parseInt(mWorkspaceContext.getEdgeContext().getMaxVideoBitrate());
        } catch(NumberFormatException nfe) {
            LOGGER.error("Unable to parse bitrate number from EPSW, using default");
        }
        if(max < 256) {
            max = 256;
        }

        // A stored bitrate above the maximum is clamped and written to the workspace context right
        // away, e.g. 1024 with a maximum of 600 becomes 600; the clamped value finds a slider
        // position only when the maximum is a multiple of 128.
        if(bitrate > max) {
            bitrate = max;
            mWorkspaceContext.setVideoBitrate(bitrate);
        }

        // Entries run from 128 up to the largest multiple of 128 not above max: a max of 600 gives
        // 128, 256, 384, 512 and a slider range of 0..3.
        int bitrateToAdd = 128;
        while(bitrateToAdd <= max) {
            mBitrates.add(bitrateToAdd);
            bitrateToAdd+=128;
        }

        bitRateLabel.textProperty().bind(I18N.createStringBinding("label_video_bitrate"));

        bitRateSlider.setOrientation(Orientation.HORIZONTAL);
        bitRateSlider.setShowTickMarks(true);
        bitRateSlider.setShowTickLabels(true);
        bitRateSlider.setSnapToTicks(true);
        bitRateSlider.setMin(0);
        bitRateSlider.setMax(mBitrates.size() - 1);
        bitRateSlider.setMajorTickUnit(mBitrates.size() - 1);
        bitRateSlider.setMinorTickCount(mBitrates.size() - 2);

        setVideoBitrateSliderFromValue(bitrate);
        mCurrentBitrate = bitrate;

        String lower = I18N.get("label_video_lower_bandwidth");
        String higher = I18N.get("label_video_higher_bandwidth");

        // Same end-only labelling as the size slider, using the lower and higher bandwidth texts.
        bitRateSlider.setLabelFormatter(new StringConverter<Double>() {
            @Override
            public String toString(Double n) {
                if (n == 0) {
                    return lower;
                }
                return higher;
            }

            @Override
            public Double fromString(String s) {
                if (s.equals(lower)) {
                    return 0.0;
                }
                return mBitrates.size() - 1.0;
            }
        });

        bitRateSliderLabel.textProperty().bind(I18N.createStringBinding("label_video_bitrate_count",bitrate));
        bitRateSlider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Integer bitrate = mBitrates.get(newValue.intValue());
                mCurrentBitrate = bitrate;
                bitRateSliderLabel.textProperty().bind(I18N.createStringBinding("label_video_bitrate_count",bitrate));
            }
        });
    }

    /**
     * Exact integer match against the list; no match leaves the slider where it is.
     */
    private void setVideoBitrateSliderFromValue(int bitrate) {
        for(int i = 0; i < mBitrates.size(); i++) {
            if(bitrate == mBitrates.get(i)) {
                LOGGER.debug("Loading initial bitrate of: "+bitrate);
                bitRateSlider.setValue(i);
            }
        }
    }

    /**
     * Five frame rates give indexes 0..4 with a tick at each; matching and labelling work as for
     * the size slider.
     */
    private void configFramerateSlider() {

        mFrameRates.add((double)10);
        mFrameRates.add((double)15);
        mFrameRates.add((double)20);
        mFrameRates.add((double)25);
        mFrameRates.add((double)30);

        frameRateLabel.textProperty().bind(I18N.createStringBinding("label_video_framerate"));

        frameRateSlider.setOrientation(Orientation.HORIZONTAL);
        frameRateSlider.setShowTickMarks(true);
        frameRateSlider.setShowTickLabels(true);
        frameRateSlider.setSnapToTicks(true);
        frameRateSlider.setMin(0);
        frameRateSlider.setMax(mFrameRates.size() - 1);
        frameRateSlider.setMajorTickUnit(mFrameRates.size() - 1);
        frameRateSlider.setMinorTickCount(mFrameRates.size() - 2);

        // A rate outside 10..30 in steps of 5 matches no entry and leaves the slider unmoved, but
        // is still kept as the current value.
        double framerate = mWorkspaceContext.getVideoFramerate();
        setVideoFrameRateSliderFromValue(framerate);
        mCurrentFramerate = framerate;

        String sharpness = I18N.get("label_video_sharpness");
        String motion = I18N.get("label_video_motion");

        frameRateSlider.setLabelFormatter(new StringConverter<Double>() {
            @Override
            public String toString(Double n) {
                if (n == 0) {
                    return sharpness;
                }
                return motion;
            }

            @Override
            public Double fromString(String s) {
                if (s.equals(sharpness)) {
                    return 0.0;
                }
                return mFrameRates.size() - 1.0;
            }
        });

        // The count label reads the frame rate from the workspace context again instead of using
        // the local framerate.
        frameRateSliderLabel.textProperty().bind(I18N.createStringBinding("label_video_framerate_count",mWorkspaceContext.getVideoFramerate()));
        frameRateSlider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                Double framerate = mFrameRates.get(newValue.intValue());
                mCurrentFramerate = framerate;
                frameRateSliderLabel.textProperty().bind(I18N.createStringBinding("label_video_framerate_count",framerate));
            }
        });
    }

    private void setVideoFrameRateSliderFromValue(double framerate) {
        for(int i = 0; i < mFrameRates.size(); i++) {
            if(framerate == mFrameRates.get(i)) {
                LOGGER.debug("Loading initial frame rate of: "+framerate);
                frameRateSlider.setValue(i);
            }
        }
    }

    /**
     * Immutable holder for one set of choices, passed between the dialog, its controller and the
     * confirm dialog; the constructor order is frame rate, scale, bitrate.
     */
    public static class Parameters {

        private final double mFrameRate;
        private final double mScale;
        private final int mBitRate;

        public Parameters(double frameRate, double scale, int bitRate) {
            mFrameRate = frameRate;
            mScale = scale;
            mBitRate = bitRate;
        }

        public double getFrameRate() {
            return mFrameRate;
        }

        public double getScale() {
            return mScale;
        }

        public int getBitRate() {
            return mBitRate;
        }


    }
}
