/*
 * Shows a transient toast in which an optional image and a bound message fade in over 333 ms, stay
 * for a short or long period, then fade out. When the fade-out ends, the callback passed to show
 * runs. The HBox stays hidden until the first show call.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.animation.FadeTransition;
import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

import net.dalnovan.iws.ui.FxUtils;

public class ToastController {
    /**
     * Display times for the fadeOut delay. Any duration other than ToastDuration.LONG, including
     * null, uses SHORT.
     */
    private final static int SHORT = 3000;
    private final static int LONG = 5000;

    private ActionCallback mListener;

    @FXML
    private Label toastLabel;

    @FXML
    private HBox toastHbox;

    @FXML
    private ImageView toastImageView;

    @FXML
    private void initialize() {
        toastHbox.setVisible(false);
    }

    public void show(ActionCallback listener, final StringBinding message, final Image image, final ToastDuration duration) {
        mListener = listener;

        // Without an image, the view is also made unmanaged so the label moves into its space.
        if (image == null) {
            toastImageView.setVisible(false);
            toastImageView.setManaged(false);
        } else {
            toastImageView.setVisible(true);
            toastImageView.setManaged(true);
            toastImageView.setImage(image);
        }

        toastHbox.setVisible(true);
        toastLabel.textProperty().bind(message);

        fadeIn();

        int displayTime = SHORT;
        if (ToastDuration.LONG.equals(duration)) {
            displayTime = LONG;
        }

        FxUtils.runDelayed(this::fadeOut, displayTime);
    }

    private void fadeIn() {
        FadeTransition fadeTransition = new FadeTransition(Duration.millis(333), toastHbox);
        fadeTransition.setFromValue(0.0);
        fadeTransition.setToValue(1.0);
        fadeTransition.play();
    }

    private void fadeOut() {
        FadeTransition fadeTransition = new FadeTransition(Duration.millis(333), toastHbox);
        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0.0);
        // mListener is read when the fade ends, so the callback is the one stored by the most
        // recent show call.
        fadeTransition.setOnFinished(actionEvent -> mListener.execute());
        fadeTransition.play();
    }
}
