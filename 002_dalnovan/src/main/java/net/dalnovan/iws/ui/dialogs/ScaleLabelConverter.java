/*
 * Labels the two ends of a scale index range: 0 gets zeroLabel, and every other value gets
 * maxLabel.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.util.StringConverter;

final class ScaleLabelConverter extends StringConverter<Double> {

  private String zeroLabel;
  private String maxLabel;
  private VideoQualityController controller;

  ScaleLabelConverter(VideoQualityController controller, String zeroLabel, String maxLabel) {
    super();
    this.controller = controller;
    this.zeroLabel = zeroLabel;
    this.maxLabel = maxLabel;
  }

  public final Double fromString(String string) {
    // Any text other than zeroLabel maps to the last index, e.g. 3.0 when mScales holds four
    // entries.
    return string.equals(this.zeroLabel) ? 0d : (double) (controller.mScales.size() - 1);
  }

  public final String toString(Double object) {
    return object == 0d ? zeroLabel : maxLabel;
  }
}
