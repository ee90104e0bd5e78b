/*
 * Blinks an incident's TitledPane header in the incident's color. Changing the color property runs
 * redraw, which derives the on, off and text colors and picks a dark or light header icon. redraw
 * then reapplies whichever phase mState records. The blinker calls the three listener methods: ON
 * colors the header background, title label and arrow. OFF changes only the background. COMPLETE
 * clears all inline styles and restores the dark icon.
 */
package net.dalnovan.iws.ui.controllers.incident;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.ui.blinker.BlinkerListener;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

class IncidentExpandBarBlinker implements BlinkerListener {
  private final TitledPane mTitledPane;
  private final IncidentExpandBarController mController;

  /**
   * Setting this property triggers redraw. Until a value is set, the on, off and text colors stay
   * unset.
   */
  private ObjectProperty<IncidentColor> mIncidentColorObjectProperty =
      new SimpleObjectProperty<>();
  /**
   * Records the current phase so that a color change can reapply it.
   */
  private State mState = State.OFF;

  private final String mDarkImage;
  private final String mLightImage;
  private String mOffColor;
  private String mOnColor;
  private String mTextColor;

  public IncidentExpandBarBlinker(
      TitledPane titledPane,
      IncidentExpandBarController controller,
      String darkImage,
      String lightImage) {
    mTitledPane = titledPane;
    mController = controller;
    mDarkImage = darkImage;
    mLightImage = lightImage;

    mIncidentColorObjectProperty.addListener(
        (observable, oldValue, newValue) -> redraw(newValue));
  }

  public IncidentColor getIncidentColorObjectProperty() {
    return mIncidentColorObjectProperty.get();
  }

  public ObjectProperty<IncidentColor> incidentColorObjectPropertyProperty() {
    return mIncidentColorObjectProperty;
  }

  /**
   * The on color is the incident color itself, and the off color is a deviation of it from
   * ColorUtil. The text style is also derived from it. ColorUtil.useDark decides between the dark
   * and light icon.
   */
  private void redraw(IncidentColor incidentColor) {
    Color color = Color.rgb(
        incidentColor.getRed(),
        incidentColor.getGreen(),
        incidentColor.getBlue());

    mOffColor = ColorUtil.colorToHex(ColorUtil.generateColorDeviation(color));
    mOnColor = ColorUtil.colorToHex(color);
    mTextColor = ColorUtil.generateTextStyle(color);

    if (ColorUtil.useDark(color)) {
      mController.setIcon(new Image(mDarkImage));
    } else {
      mController.setIcon(new Image(mLightImage));
    }

    // Re-entering the current phase makes the new colors show at once instead of at the next phase
    // change. In the COMPLETE phase this clears styles and puts back the dark icon, overriding the
    // icon chosen above.
    switch (mState) {
      case ON:
        onBlinkOn();
        break;

      case OFF:
        onBlinkOff();
        break;

      case COMPLETE:
        onBlinkComplete();
        break;
    }
  }

  @Override
  public void onBlinkOn() {
    mState = State.ON;
    final String style = "-fx-background-color: " + mOnColor;

    // lookup finds the first node matching the CSS selector, or returns null. Each style is
    // therefore applied only when that part of the header exists.
    Node node = mTitledPane.lookup(".title");
    if (node != null) {
      node.setStyle(style);
    }

    node = mTitledPane.lookup("#expandBarTitleLabel");
    if (node != null) {
      node.setStyle("-fx-text-fill: " + mTextColor);
    }

    // The arrow glyph gets the same color as the title text so both contrast with the colored
    // background.
    node = mTitledPane.lookup(".title > .arrow-button .arrow");
    if (node != null) {
      node.setStyle("-fx-background-color: " + mTextColor);
    }
  }

  @Override
  public void onBlinkOff() {
    mState = State.OFF;

    // Only the header background changes here. The label and arrow keep the styles the ON phase
    // set.
    final String style = "-fx-background-color: " + mOffColor;

    final Node node = mTitledPane.lookup(".title");
    if (node != null) {
      node.setStyle(style);
    }
  }

  @Override
  public void onBlinkComplete() {
    mState = State.COMPLETE;

    // Null styles remove the inline overrides, so the header, label and arrow fall back to their
    // stylesheet look.
    Node lookup = mTitledPane.lookup(".title");
    if (lookup != null) {
      lookup.setStyle(null);
    }

    lookup = mTitledPane.lookup("#expandBarTitleLabel");
    if (lookup != null) {
      lookup.setStyle(null);
    }

    lookup = mTitledPane.lookup(".title > .arrow-button .arrow");
    if (lookup != null) {
      lookup.setStyle(null);
    }

    // Completion always restores the dark icon, whatever useDark chose for the incident color.
    mController.setIcon(new Image(mDarkImage));
  }

  enum State {
    OFF,
    ON,
    COMPLETE
  }
}
