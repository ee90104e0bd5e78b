/*
 * Builds a horizontal JavaFX control that pairs a vertical level meter with an optional vertical
 * volume slider. Public properties drive it: the separator count rebuilds a striped overlay, the
 * slider side reorders the two holders, the colour restyles the meter fill, and the indicator
 * volume moves the fill's top anchor. The slider's value sizes its own green fill and swaps the
 * thumb's icon and colour. The thumb is found by CSS lookup, so every thumb step returns early
 * until the slider's skin has built it.
 */
package net.dalnovan.iws.ui.element.incident.audio;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener.Change;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class AudioBar extends HBox {


    private static final String STYLE_AUDIO_BAR = "audio-bar";

    private static final String STYLE_AUDIO_BAR_SEPARATOR = "audio-bar-separator";
    /**
     * Loaded once from classpath-relative paths and shared by every AudioBar instance.
     */
    private static final Image IMAGE_AUDIO_FULL = new Image("images/audio/audio_full_dark.png");
    private static final Image IMAGE_AUDIO_HALF = new Image("images/audio/audio_half_dark.png");
    private static final Image IMAGE_AUDIO_LOW = new Image("images/audio/audio_low_dark.png");
    private static final Image IMAGE_AUDIO_MUTE = new Image("images/audio/audio_mute.png");
    private static final String COLOR_HOVER = "white";
    private static final String COLOR_DEFAULT = "#d9d9d9";
    private static final String COLOR_MUTE = "#C81823";

    /**
     * Must hold a non-null value, because refreshSeparators unboxes it to compute its loop bound.
     */
    private final ObjectProperty<Integer> mVerticalSeparatorCount = new SimpleObjectProperty<>();
    private final ObjectProperty<SliderSide> mSliderStyleProperty = new SimpleObjectProperty<>();
    private final ObjectProperty<IndicatorColor> mAudioBarColorProperty = new SimpleObjectProperty<>();
    /**
     * Values must lie in 0..1, or setPercent throws from inside the listener.
     */
    private final ObjectProperty<Double> mIndicatorVolumeProperty = new SimpleObjectProperty<>();

    //Controls
    private final AnchorPane mSliderHolder = new AnchorPane();
    private final Slider mSlider = new Slider();
    private final VBox mSliderPercentBackground = new VBox();

    private final AnchorPane mIndicatorHolder = new AnchorPane();
    private final VBox mVBoxSeparators = new VBox();
    private final VBox mVBoxPercentBar = new VBox();

    /**
     * Set once the thumb has been given its icon, so later skin child changes don't rebuild it.
     */
    private boolean mSliderThumbHasRendered = false;

    /**
     * Creates a new audio indicator bar which can be implemented within other controls
     * to signify an audio level
     */
    public AudioBar() {
        // Both sections are configured before setStyle runs, because setStyle adds their holders
        // to this HBox.
        setSpacing(4);
        configureAudioIndicatorSection();
        configureSliderSection();
        setStyle(SliderSide.NONE);

        //Adds listeners
        mSliderStyleProperty.addListener((observable, oldStleArg, newStleArg) -> setStyle(newStleArg));
        mAudioBarColorProperty.addListener((observable, oldColorArg, newColorArg) -> setColor(oldColorArg, newColorArg));
        mIndicatorVolumeProperty.addListener((observable, oldValue, newValue) -> setPercent(mVBoxPercentBar, newValue));
        // Hovering anywhere over the bar, not just the slider, recolours the thumb.
        hoverProperty().addListener((observable, oldValue, newValue) -> {
            Pane mThumb;
            mThumb = (Pane) mSlider.lookup(".thumb");
            if (mThumb == null) {
                return;
            }
            // A zero volume keeps the mute colour whether or not the pointer is over the bar.
            if (mSlider.getValue() == 0) {
                mThumb.setStyle("-fx-background-color: " + COLOR_MUTE);
            } else {
                if (newValue) {
                    mThumb.setStyle("-fx-background-color: " + COLOR_HOVER);
                } else {
                    mThumb.setStyle("-fx-background-color: " + COLOR_DEFAULT);
                }
            }
        });
    }

    /**
     * Arranges the indicator and the slider according to the given slider side
     */
    private void setStyle(SliderSide sliderSideArg) {
        // Both holders are removed first, so repeated calls reorder the children instead of adding
        // duplicates.
        getChildren().remove(mIndicatorHolder);
        getChildren().remove(mSliderHolder);
        if (sliderSideArg == SliderSide.NONE) {
            getChildren().add(mIndicatorHolder);
        } else if (sliderSideArg == SliderSide.SLIDER_RIGHT) {
            getChildren().add(mIndicatorHolder);
            getChildren().add(mSliderHolder);
        } else if (sliderSideArg == SliderSide.SLIDER_LEFT) {
            getChildren().add(mSliderHolder);
            getChildren().add(mIndicatorHolder);
        } else {
            // A null side also reaches this branch, so setting sliderStyle to null throws.
            throw new IllegalArgumentException("unsupported audio bar style: " + sliderSideArg);
        }
        // A larger view order is drawn further back, so the indicator always renders behind the
        // slider holder.
        mIndicatorHolder.setViewOrder(mSliderHolder.getViewOrder() + 1);
    }

    /**
     * Configures the view, container, and bindings for the audio level indicator
     */
    private void configureAudioIndicatorSection() {
        //Container
        mIndicatorHolder.getStyleClass().add(STYLE_AUDIO_BAR);
        // The indicator takes the spare width, while the slider holder stays at its fixed 16px.
        HBox.setHgrow(mIndicatorHolder, Priority.SOMETIMES);

        //Percentage bar
        setAnchors(mVBoxPercentBar);
        // The fill is added before the separators, so the separator overlay is drawn on top of it.
        mIndicatorHolder.getChildren().add(mVBoxPercentBar);
        setPercent(mVBoxPercentBar, 0.0);
        mVBoxPercentBar.setPickOnBounds(false);
        //Separators
        setAnchors(mVBoxSeparators);
        mIndicatorHolder.getChildren().add(mVBoxSeparators);
        mVBoxPercentBar.setPickOnBounds(false);
        // The listener is registered before the value is set, so setting 9 below builds the first
        // separators.
        mVerticalSeparatorCount.addListener((observable, oldValue, newValue) -> refreshSeparators());
        mVerticalSeparatorCount.setValue(9);
    }

    /**
     * Configures the view, container, and bindings for the slider
     */
    private void configureSliderSection() {
        //Background for the slider (bounds)
        mSliderHolder.setStyle("-fx-background-color: #AEAEAE; -fx-background-radius: 4px;");
        // The slider background always matches the bar's full height.
        mSliderHolder.prefHeightProperty().bind(heightProperty());
        mSliderHolder.setMinWidth(16);
        mSliderHolder.setPrefWidth(16);
        //Slider
        mSlider.setValue(1);
        mSlider.setOrientation(Orientation.VERTICAL);
        mSlider.setMin(0.0);
        mSlider.setMax(1.0);
        setAnchors(mSlider);
        //Slider background
        mSliderHolder.getChildren().add(mSliderPercentBackground);
        mSliderPercentBackground.setStyle("-fx-background-color: #31B669; -fx-background-radius: 4px;");
        setAnchors(mSliderPercentBackground);
        mSliderHolder.getChildren().add(mSlider);
        // The thumb exists only after the skin adds its children; the first time the lookup finds
        // it, its content is replaced with the volume icon.
        mSlider.getChildrenUnmodifiable().addListener((Change<? extends Node> c) -> {
            if (mSliderThumbHasRendered) {
                return;
            }
            Pane mThumb;
            mThumb = (Pane) mSlider.lookup(".thumb");
            if (mThumb == null) {
                return;
            }
            mSliderThumbHasRendered = true;

            mThumb.getChildren().clear();
            ImageView imageView = new ImageView(IMAGE_AUDIO_FULL);
            mThumb.setStyle("-fx-background-color: " + COLOR_DEFAULT);

            // The icon is scaled to fit a 11x10 box, keeping its aspect ratio.
            imageView.setFitHeight(10);
            imageView.setFitWidth(11);
            imageView.setPreserveRatio(true);

            mThumb.getChildren().add(imageView);
        });

        // The green fill's top offset comes from the indicator holder's height. For example, a
        // value of 0.25 with a height of 80 anchors the top at 60, filling the bottom 20.
        mSlider.valueProperty().addListener((observable, oldValue, newValue) -> {
            setPercent(mSliderPercentBackground, newValue.doubleValue());

            Pane mThumb;
            mThumb = (Pane) mSlider.lookup(".thumb");
            if (mThumb == null) {
                return;
            }
            // The thresholds are strict, so 0.7 shows the full icon, exactly 0.66 the half icon,
            // 0.2 the low icon, and only 0 the mute icon. The get(0) cast relies on the thumb
            // already having been given its ImageView.
            if (newValue.doubleValue() > 0.66) {
                mThumb.setStyle("-fx-background-color: white");
                ((ImageView) mThumb.getChildren().get(0)).setImage(IMAGE_AUDIO_FULL);
            } else if (newValue.doubleValue() > 0.33) {
                mThumb.setStyle("-fx-background-color: white");
                ((ImageView) mThumb.getChildren().get(0)).setImage(IMAGE_AUDIO_HALF);
            } else if (newValue.doubleValue() > 0) {
                mThumb.setStyle("-fx-background-color: white");
                ((ImageView) mThumb.getChildren().get(0)).setImage(IMAGE_AUDIO_LOW);
            } else {
                mThumb.setStyle("-fx-background-color: " + COLOR_MUTE);
                ((ImageView) mThumb.getChildren().get(0)).setImage(IMAGE_AUDIO_MUTE);
            }
        });
    }

    /**
     * Sets the anchors for the specified Node
     *
     * @param nodeArg node
     */
    private void setAnchors(Node nodeArg) {
        AnchorPane.setTopAnchor(nodeArg, 0.0);
        AnchorPane.setRightAnchor(nodeArg, 0.0);
        AnchorPane.setBottomAnchor(nodeArg, 0.0);
        AnchorPane.setLeftAnchor(nodeArg, 0.0);
    }

    /**
     * Sets the percent for the given node to fill
     */
    private void setPercent(Node nodeArg, double percentArg) {
        // Both ends are inclusive, so 0 and 1 are accepted.
        if (percentArg > 1 || percentArg < 0) {
            throw new IllegalArgumentException("Percent value must be between 0 and 1");
        }
        // The top anchor leaves the unfilled fraction above the node. A height of 100 and a value
        // of 0.3 give an anchor of 70.
        AnchorPane.setTopAnchor(nodeArg, mIndicatorHolder.getHeight() * (1 - percentArg));
    }

    /**
     * Sets the background color of the percentage bar
     */
    private void setColor(IndicatorColor oldColorArg, IndicatorColor newColorArg) {
        if (oldColorArg == newColorArg) {
            return;
        }
        // The colour comes from getColorHex and is applied as an inline style, replacing any
        // earlier inline style on the fill.
        mVBoxPercentBar.setStyle("-fx-background-color: " + newColorArg.getColorHex());
    }

    /**
     * Property for the number of separators that should appear on the control
     *
     * @return {@link ObjectProperty}
     */
    public ObjectProperty<Integer> verticalSeparatorCountProperty() {
        return mVerticalSeparatorCount;
    }

    /**
     * Sets which side the slider should be displayed on
     *
     * @return {@link ObjectProperty}
     */
    public ObjectProperty<SliderSide> sliderStyle() {
        return mSliderStyleProperty;
    }

    /**
     * Sets the color of the indicator
     *
     * @return {@link ObjectProperty}
     */
    public ObjectProperty<IndicatorColor> audioBarColor() {
        return mAudioBarColorProperty;
    }

    /**
     * The callVolume controlled by the slider
     */
    public DoubleProperty callVolume() {
        // The slider's own property is returned, so binding or setting it moves the slider and
        // fires its value listener.
        return mSlider.valueProperty();
    }

    /**
     * The audio level of the audio bar
     */
    public ObjectProperty<Double> indicatorVolumeProperty() {
        return mIndicatorVolumeProperty;
    }

    /**
     * Refreshes the vertical separators for the audio bar
     */
    private void refreshSeparators() {
        mVBoxSeparators.getChildren().clear();
        // A count of n builds 2n-1 panes that alternate between gap and separator. For example, 9
        // gives 17 panes with 8 separators between 9 equal gaps. A count of 0 gives a bound of -1,
        // so no panes are built.
        for (int i = 0; i < (mVerticalSeparatorCount.getValue() << 1) - 1; i++) {
            Pane separator;
            // ALWAYS growth makes every pane share the box height equally.
            VBox.setVgrow(separator = new Pane(), Priority.ALWAYS);
            if (i % 2 == 0) {
                separator.setStyle("-fx-background-color: transparent");
            } else {
                separator.getStyleClass().add(STYLE_AUDIO_BAR_SEPARATOR);
            }
            mVBoxSeparators.getChildren().add(separator);
        }
    }

}
