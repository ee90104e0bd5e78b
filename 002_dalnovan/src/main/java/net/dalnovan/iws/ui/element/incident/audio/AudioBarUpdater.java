/*
 * Drives an audio bar's level indicator from blink callbacks. turnOn sets the bar green at volume
 * 0.6, and turnOff drops the volume to zero. dispose zeroes the volume and hands the bar back to
 * the controller with the current size of the active id set and the no-mic flag.
 */
package net.dalnovan.iws.ui.element.incident.audio;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dalnovan.iws.ui.blink.BlinkListener;

final class AudioBarUpdater implements BlinkListener {
  private final AudioBar audioBar;
  private final Set<String> activeUuids;
  private final AtomicBoolean noMicFlag;
  private AudioController controller;

  AudioBarUpdater(AudioController controller, AudioBar audioBar, Set activeUuids, AtomicBoolean noMicFlag) {
    this.controller = controller;
    this.audioBar = audioBar;
    this.activeUuids = activeUuids;
    this.noMicFlag = noMicFlag;
  }

  @Override
  public final void turnOn() {
    // Only turnOn sets the color, so after turnOff the bar stays green and just shows zero volume.
    audioBar.audioBarColor().set(IndicatorColor.GREEN);
    audioBar.indicatorVolumeProperty().set(0.6D);
  }

  @Override
  public final void turnOff() {
    audioBar.indicatorVolumeProperty().set(0.0D);
  }

  @Override
  public final void dispose() {
    audioBar.indicatorVolumeProperty().set(0.0D);
    // The set and flag are the references passed in, so their values are read at dispose time, not
    // at construction.
    controller.refreshAudioIndicator(audioBar, activeUuids.size(), noMicFlag.get());
  }
}
