/*
 * Makes a button blink in a colour. The BlinkerListener callbacks switch the button between a
 * coloured inline style, with a contrasting text colour and icon, and its original unstyled look.
 */
package net.dalnovan.iws.ui.controllers.button;

import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.ui.blinker.BlinkerListener;

public class ActionButtonBlinker implements BlinkerListener {
    private final Button mButton;
    private final String mLightImage;
    private final String mDarkImage;
    /**
     * Not final: setColor changes the colour used from the next blink-on onward.
     */
    private Color mColor;
    /**
     * Set only when the button's graphic was an ImageView at construction; otherwise icons are
     * never swapped.
     */
    private ImageView mImageView;
    private Image mOriginalImage;

    public ActionButtonBlinker(final Button tab, final Color color, final String lightImage, final String darkImage) {
        mButton = tab;
        mColor = color;
        mLightImage = lightImage;
        mDarkImage = darkImage;
        if (mButton.getGraphic() instanceof ImageView) {
            mImageView = (ImageView) mButton.getGraphic();
            mOriginalImage = mImageView.getImage();
        }
    }

    public void setColor(final Color color) {
        mColor = color;
    }

    @Override
    public void onBlinkOn() {
        // The text colour and the icon variant both come from ColorUtil for the same colour, so
        // both are chosen against that background.
        String textHex = ColorUtil.generateTextStyle(mColor);
        String bgHex = ColorUtil.colorToHex(mColor);
        mButton.styleProperty().setValue("-fx-background-color: " + bgHex +
                "; -fx-text-fill: " + textHex + "; ");
        if (mImageView != null) {
            boolean dark = ColorUtil.useDark(mColor);
            // A new Image is loaded from the path on every blink-on.
            mImageView.setImage(new Image(dark ? mDarkImage : mLightImage));
        }
    }

    @Override
    public void onBlinkOff() {
        off();
    }

    @Override
    public void onBlinkComplete() {
        off();
    }

    /**
     * Clears the whole inline style, not just the blink properties, and puts back the icon
     * captured in the constructor.
     */
    private void off() {
        mButton.styleProperty().setValue("");
        if (mImageView != null) {
            mImageView.setImage(mOriginalImage);
        }
    }
}
