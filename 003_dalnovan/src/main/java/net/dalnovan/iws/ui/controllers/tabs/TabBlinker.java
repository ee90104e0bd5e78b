/*
 * Flashes a DetachableTab between a highlight colour and its resting look, as a BlinkerListener.
 * Every callback first runs init, which captures the tab's current style and on/off images once,
 * unless setDefaultStyle or setDefaultImage already supplied them. onBlinkOn paints the colour and
 * an optional swap icon, and onBlinkOff and onBlinkComplete restore the captured state.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.ui.blinker.BlinkerListener;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTab;

public class TabBlinker implements BlinkerListener {

  private final DetachableTab mDetachableTab;
  private final Color mColor;

  private final String mLightImage;
  private final String mDarkImage;

  /**
   * The resting images and style that drawOffColor restores; each stays null until a setter
   * supplies it or init captures it.
   */
  private Image mOriginalOn;
  private Image mOriginalOff;
  private String mDefaultStyle;

  /**
   * Guards init so the resting look is captured only at the first callback, before any highlight
   * has been painted over it.
   */
  private boolean mInit = false;

  /**
   * Without light and dark images, blinking changes only the background and text colour, and the
   * icons stay as they are.
   */
  public TabBlinker(DetachableTab tab, Color color) {
    this(tab, color, null, null);
  }

  public TabBlinker(DetachableTab tab, Color color, String lightImage, String darkImage) {
    this.mDetachableTab = tab;
    this.mColor = color;
    this.mLightImage = lightImage;
    this.mDarkImage = darkImage;
  }

  public void setDefaultImage(String on, String off) {
    mOriginalOn = new Image(on);
    mOriginalOff = new Image(off);
  }

  public void setDefaultStyle(String originalStyle) {
    mDefaultStyle = originalStyle;
  }

  /**
   * Fields already set through the setters are kept, and only the missing ones are read from the
   * tab.
   */
  private void init() {
    if(mInit) return;
    mInit = true;
    if(mDefaultStyle == null) {
      mDefaultStyle = mDetachableTab.styleProperty().get();
    }

    ImageView imageView = mDetachableTab.onImageProperty().get();
    if (mOriginalOn == null && imageView != null) {
      mOriginalOn = imageView.getImage();
    }

    imageView = mDetachableTab.offImageProperty().get();
    if (mOriginalOff == null && imageView != null) {
      mOriginalOff = imageView.getImage();
    }
  }

  private void drawOffColor() {
    mDetachableTab.styleProperty().setValue(mDefaultStyle);
    ImageView imageView;

    imageView = mDetachableTab.onImageProperty().get();
    if (imageView != null) {
      imageView.setImage(mOriginalOn);
    }

    imageView = mDetachableTab.offImageProperty().get();
    if (imageView != null) {
      imageView.setImage(mOriginalOff);
    }
  }

  private void drawOnColor() {
    String textHex = ColorUtil.generateTextStyle(mColor);
    String bgHex = ColorUtil.colorToHex(mColor);

    mDetachableTab.styleProperty()
        .setValue("-fx-background-color: " + bgHex + "; " + "-fx-text-fill: " + textHex + "; ");

    // The icon follows ColorUtil.useDark for the highlight colour; a null path leaves both
    // ImageViews unchanged.
    String image = ColorUtil.useDark(mColor) ? mDarkImage : mLightImage;

    ImageView imageView;
    imageView = mDetachableTab.onImageProperty().get();
    if (imageView != null && image != null) {
      imageView.setImage(new Image(image));
    }

    imageView = mDetachableTab.offImageProperty().get();
    if (imageView != null && image != null) {
      imageView.setImage(new Image(image));
    }
  }

  @Override
  public void onBlinkOn() {
    init();
    drawOnColor();
  }

  @Override
  public void onBlinkOff() {
    init();
    drawOffColor();
  }

  @Override
  public void onBlinkComplete() {
    init();
    drawOffColor();
  }
}
