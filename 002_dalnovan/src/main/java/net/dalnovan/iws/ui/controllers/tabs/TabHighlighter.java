/*
 * Blinks a DetachableTab by swapping its style and icons. turnOn paints the tab background in a
 * given colour with contrasting text and a matching light or dark icon, while turnOff and dispose
 * put back what was there before. The tab's original style and images are captured lazily, once,
 * on the first of these calls, unless they were supplied earlier through setOriginalStyle or
 * setImages.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.blink.BlinkListener;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTab;

public final class TabHighlighter implements BlinkListener {
    private final DetachableTab tab;
    private final Color color;
    private final String lightImageUrl;
    private final String darkImageUrl;

    private Image onImage;
    private Image offImage;
    private String originalStyle;
    /**
     * Set by the first captureState. Later calls skip the capture, so a highlighted style is never
     * taken for the original.
     */
    private boolean initialized = false;

    public TabHighlighter(DetachableTab tab, Color color) {
        this(tab, color, null, null);
    }

    public TabHighlighter(DetachableTab tab, Color color, String lightImageUrl, String darkImageUrl) {
        this.tab = tab;
        this.color = color;
        this.lightImageUrl = lightImageUrl;
        this.darkImageUrl = darkImageUrl;
    }

    public final void setImages(String onImageUrl, String offImageUrl) {
        this.onImage = new Image(onImageUrl);
        this.offImage = new Image(offImageUrl);
    }

    public final void setOriginalStyle(String originalStyle) {
        this.originalStyle = originalStyle;
    }

    private void captureState() {
        if (initialized) {
            return;
        }
        initialized = true;

        // Values already given through setOriginalStyle or setImages take precedence over what is
        // read from the tab.
        if (originalStyle == null) {
            originalStyle = tab.styleProperty().get();
        }

        ImageView onView = tab.onImageProperty().get();
        if (onImage == null && onView != null) {
            onImage = onView.getImage();
        }

        ImageView offView = tab.offImageProperty().get();
        if (offImage == null && offView != null) {
            offImage = offView.getImage();
        }
    }

    private void restoreState() {
        tab.styleProperty().setValue(originalStyle);

        ImageView onView = tab.onImageProperty().get();
        if (onView != null) {
            onView.setImage(onImage);
        }

        ImageView offView = tab.offImageProperty().get();
        if (offView != null) {
            offView.setImage(offImage);
        }
    }

    @Override
    public final void turnOn() {
        captureState();

        TabHighlighter self = this;
        String textColor = ColorStyles.contrastTextColor(self.color);
        String backgroundColor = ColorStyles.toHex(self.color);
        self.tab.styleProperty().setValue("-fx-background-color: " + backgroundColor + "; -fx-text-fill: " + textColor + "; ");

        // A light highlight colour gets the dark icon and a dark one gets the light icon, so the
        // icon contrasts with the background. With the two-argument constructor both URLs are
        // null, and the icons are left alone.
        String imageUrl = ColorStyles.isLight(self.color)
                ? self.darkImageUrl : self.lightImageUrl;

        ImageView onView = self.tab.onImageProperty().get();
        if (onView != null && imageUrl != null) {
            onView.setImage(new Image(imageUrl));
        }

        ImageView offView = self.tab.offImageProperty().get();
        // Both views receive the same highlight image, whichever one the tab is showing.
        if (offView != null && imageUrl != null) {
            offView.setImage(new Image(imageUrl));
        }
    }

    @Override
    public final void turnOff() {
        captureState();
        restoreState();
    }

    @Override
    public final void dispose() {
        captureState();
        restoreState();
    }
}
