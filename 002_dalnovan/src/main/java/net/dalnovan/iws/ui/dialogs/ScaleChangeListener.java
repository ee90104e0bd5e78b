/*
 * Turns a video size slider position into the controller's current scale and keeps the size label
 * in step with it.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import net.dalnovan.iws.ui.LocaleManager;

final class ScaleChangeListener implements ChangeListener<Number> {

  private VideoQualityController controller;

  ScaleChangeListener(VideoQualityController controller) {
    this.controller = controller;
  }

  @Override
  public final void changed(
      ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
    // The new value is truncated to an index into mScales; an index outside the list throws.
    Double scale = controller.mScales.get(newValue.intValue());
    controller.mCurrentScale = scale;
    // The scale is shown as a percentage, e.g. 0.5 becomes 50.0; rebinding replaces the previous
    // binding.
    controller.videoSizeSliderLabel
        .textProperty()
        .bind(LocaleManager.bindMessage("label_video_size_count", scale * 100));
  }
}
