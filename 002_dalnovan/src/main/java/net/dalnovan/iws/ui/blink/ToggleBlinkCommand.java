/*
 * Adds the listener to the first fresh group whose on and off durations equal its own, so
 * listeners asking for the same timing blink in step; otherwise it starts a new fresh group.
 */
package net.dalnovan.iws.ui.blink;

import java.util.List;

public final class ToggleBlinkCommand implements BlinkCommand {

  private final BlinkListener listener;
  private final long onDuration;
  private final long offDuration;

  public ToggleBlinkCommand(final BlinkListener listener, final long onDuration, final long offDuration) {
    this.listener = listener;
    this.onDuration = onDuration;
    this.offDuration = offDuration;
  }

  @Override
  public final void apply(final List<BlinkEntry> activeGroups) {
    boolean found = false;
    for (final BlinkEntry entry : activeGroups) {
      final BlinkGroup group = entry.getGroup();
      // Only the first match is used; a 650/650 request joins an existing fresh 650/650 group but
      // not a 650/400 one or a group made by StartBlinkCommand.
      if (entry.isFresh() && group.getOnDuration() == onDuration && group.getOffDuration() == offDuration) {
        group.addListener(listener);
        found = true;
        break;
      }
    }
    if (!found) {
      final BlinkGroup newGroup = new BlinkGroup(5, onDuration, offDuration);
      newGroup.addListener(listener);
      activeGroups.add(new BlinkEntry(newGroup, true));
    }
  }
}
