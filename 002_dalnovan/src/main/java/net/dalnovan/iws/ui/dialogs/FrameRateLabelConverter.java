/*
 * Labels the two ends of a frame-rate index range: 0 gets zeroLabel, and every other value gets
 * maxLabel.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.util.StringConverter;

final class FrameRateLabelConverter extends StringConverter<Double> {

  private String zeroLabel;
  private String maxLabel;
  private VideoQualityController controller;

  FrameRateLabelConverter(VideoQualityController controller, String zeroLabel, String maxLabel) {
    super();
    this.controller = controller;
    this.zeroLabel = zeroLabel;
    this.maxLabel = maxLabel;
  }

  public final Double fromString(String string) {
    // Any text other than zeroLabel maps to the last index, e.g. 2.0 when mFrameRates holds three
    // entries.
    return string.equals(this.zeroLabel) ? 0d : (double) (controller.mFrameRates.size() - 1);
  }

  public final String toString(Double object) {
    return object == 0d ? zeroLabel : maxLabel;
  }
}
