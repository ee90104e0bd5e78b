/*
 * Turns a frame-rate slider position into the controller's current frame rate and keeps the
 * frame-rate label in step with it.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import net.dalnovan.iws.ui.LocaleManager;

final class FrameRateChangeListener implements ChangeListener<Number> {

  private VideoQualityController controller;

  FrameRateChangeListener(VideoQualityController controller) {
    this.controller = controller;
  }

  @Override
  public final void changed(
      ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
    // The new value is truncated to an index into mFrameRates, so 3.9 selects entry 3; an index
    // outside the list throws.
    Double framerate = controller.mFrameRates.get(newValue.intValue());
    controller.mCurrentFramerate = framerate;
    // Binding again replaces the previous binding, so the label always shows the latest frame
    // rate.
    controller.frameRateSliderLabel
        .textProperty()
        .bind(LocaleManager.bindMessage("label_video_framerate_count", framerate));
  }
}
