/*
 * Gives one listener a private group with the stored durations. The entry is marked not fresh, so
 * ToggleBlinkCommand never adds others to it and its phase stays its own.
 */
package net.dalnovan.iws.ui.blink;

import java.util.List;

public final class StartBlinkCommand implements BlinkCommand {

  private final BlinkListener listener;
  private final long onDuration;
  private final long offDuration;

  public StartBlinkCommand(final BlinkListener listener, final long onDuration, final long offDuration) {
    this.listener = listener;
    this.onDuration = onDuration;
    this.offDuration = offDuration;
  }

  @Override
  public final void apply(final List<BlinkEntry> activeGroups) {
    final BlinkGroup blinkGroup = new BlinkGroup(1, onDuration, offDuration);
    blinkGroup.addListener(listener);
    final BlinkEntry entry = new BlinkEntry(blinkGroup, false);
    activeGroups.add(entry);
  }
}
