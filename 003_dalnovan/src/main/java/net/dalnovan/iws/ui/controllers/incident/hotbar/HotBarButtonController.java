/*
 * Drives one hot-bar button's look from two JavaFX properties, a three-way state and a
 * notification count. Any change to either property, or to either image, reruns defaultStyle. That
 * method picks the style class and image for the state, and starts or stops a shared blink while
 * the count is positive. During a blink, HotBarButtonBlinker alternates between notificationStyle,
 * which shows the count badge, and defaultStyle. FXML injects the fields before initialize runs.
 */
package net.dalnovan.iws.ui.controllers.incident.hotbar;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.blinker.Blinker;
import net.dalnovan.iws.ui.blinker.BlinkerTime;
import net.dalnovan.iws.ui.components.DisposableController;

public class HotBarButtonController implements DisposableController {

    public static final String STYLE_OFF = "toggle-off";
    public static final String STYLE_ON = "toggle-on";
    public static final String STYLE_SELECTED = "toggle-selected";
    public static final String STYLE_NOTIFICATION = "toggle-notification";

    @FXML private Button button;
    @FXML private ImageView buttonImageView;
    @FXML private Label notificationLabel;
    @FXML private StackPane notificationArea;

    private Image mOnImage;
    private Image mOffImage;

    private Blinker mBlinker;
    private HotBarButtonBlinker mHotBarButtonBlinker;

    /**
     * Callers can bind this and mCount through the property getters; dispose unbinds both.
     */
    private SimpleObjectProperty<HotBarButtonState> mState = new SimpleObjectProperty<>(HotBarButtonState.OFF);


    private SimpleIntegerProperty mCount = new SimpleIntegerProperty(0);

    @FXML
    private void initialize() {
        // setBlinking calls into this blinker, so every restyle, including those from the setters,
        // depends on this line having run first.
        mBlinker = ApplicationContext.get(Blinker.class);
        mState.addListener((observable, oldValue, newValue) -> defaultStyle());
        mCount.addListener((observable, oldValue, newValue) -> defaultStyle());
        defaultStyle();
    }

    public void setOffImage(Image image) {
        mOffImage = image;
        defaultStyle();
    }

    public void setOnImage(Image image) {
        mOnImage = image;
        defaultStyle();
    }

    public void setNotificationCount(int count) {
        mCount.setValue(count);
    }

    public SimpleIntegerProperty notificationCountProperty() {
        return mCount;
    }

    public HotBarButtonState getState() {
        return mState.get();
    }

    public void setState(HotBarButtonState state) {
        mState.set(state);
    }

    public SimpleObjectProperty<HotBarButtonState> stateProperty() {
        return mState;
    }

    public void setOnAction(EventHandler<ActionEvent> action) {
        button.setOnAction(action);
    }

    /**
     * Hides and unmanages the badge so it takes no layout space. It then sets blinking before
     * restyling. ON and SELECTED both show the on image and differ only by style class. A state
     * outside the three values, such as null, throws.
     */
    void defaultStyle() {
        notificationArea.setManaged(false);
        notificationArea.setVisible(false);
        notificationArea.setPickOnBounds(false);
        // With a count of 3 a blink is registered once. With 0 any existing blink is removed, so
        // notificationStyle stops being called.
        setBlinking(mCount.get() > 0);
        resetStyle();

        if (HotBarButtonState.OFF == mState.get()) {
            button.getStyleClass().add(STYLE_OFF);
            buttonImageView.setImage(mOffImage);
        } else if(HotBarButtonState.ON == mState.get()) {
            button.getStyleClass().add(STYLE_ON);
            buttonImageView.setImage(mOnImage);
        } else if (HotBarButtonState.SELECTED == mState.get()) {
            button.getStyleClass().add(STYLE_SELECTED);
            buttonImageView.setImage(mOnImage);
        } else {
            throw new RuntimeException("Unhandled notif state: " + mState.get());
        }
    }

    /**
     * Runs on each blink-on. It shows the current count in the badge and uses the on image
     * whatever the state, so even an OFF button lights up while blinking.
     */
    void notificationStyle() {
        notificationLabel.setText(Integer.toString(mCount.get()));
        notificationLabel.setPickOnBounds(false);
        notificationArea.setManaged(true);
        notificationArea.setVisible(true);
        notificationArea.setPickOnBounds(false);
        resetStyle();
        button.getStyleClass().add(STYLE_NOTIFICATION);
        buttonImageView.setImage(mOnImage);
    }

    /**
     * Clears all four classes so exactly one is added afterwards; removing a class that is not
     * present leaves the list unchanged.
     */
    private void resetStyle() {
        button.getStyleClass().remove(STYLE_SELECTED);
        button.getStyleClass().remove(STYLE_ON);
        button.getStyleClass().remove(STYLE_OFF);
        button.getStyleClass().remove(STYLE_NOTIFICATION);
    }

    /**
     * Keeps at most one blink listener per button. Because defaultStyle runs on every blink-off
     * while the count is still positive, a second true call finds the existing listener and
     * registers nothing new.
     */
    private void setBlinking(boolean enabled) {
        if(!enabled) {
            mBlinker.removeBlink(mHotBarButtonBlinker);
            mHotBarButtonBlinker = null;
        } else if(mHotBarButtonBlinker == null) {
            mHotBarButtonBlinker = new HotBarButtonBlinker(this);
            mBlinker.syncBlink(mHotBarButtonBlinker, BlinkerTime.DEFAULT_BLINK_TIME);
        }
    }

    @Override
    public void dispose() {
        // Clears the click handler and removes any active blink so the shared blinker stops
        // calling back into this controller.
        mState.unbind();
        mCount.unbind();
        button.setOnAction(null);
        if(mHotBarButtonBlinker != null) mBlinker.removeBlink(mHotBarButtonBlinker);
    }
}
