/*
 * Turns a bitrate slider position into the controller's current bitrate and keeps the bitrate
 * label in step with it.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import net.dalnovan.iws.ui.LocaleManager;

final class BitrateChangeListener implements ChangeListener<Number> {

  private VideoQualityController controller;

  BitrateChangeListener(VideoQualityController controller) {
    this.controller = controller;
  }

  @Override
  public final void changed(
      ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
    // The new value is truncated to an index into mBitrates, so 2.7 selects entry 2; an index
    // outside the list throws.
    Integer bitrate = controller.mBitrates.get(newValue.intValue());
    controller.mCurrentBitrate = bitrate;
    // Binding again replaces the previous binding, so the label always shows the latest bitrate.
    controller.bitRateSliderLabel
        .textProperty()
        .bind(LocaleManager.bindMessage("label_video_bitrate_count", bitrate));
  }
}
