/*
 * Removes the listener from every active group, disposing it once per group that held it; groups
 * left empty are dropped by the loop on its next pass.
 */
package net.dalnovan.iws.ui.blink;

import java.util.List;

public final class StopBlinkCommand implements BlinkCommand {

  private final BlinkListener listener;

  public StopBlinkCommand(BlinkListener listener) {
    this.listener = listener;
  }

  @Override
  public final void apply(final List<BlinkEntry> activeGroups){
    for (final BlinkEntry entry: activeGroups) {
      entry.getGroup().removeListener(listener);
    }
  }
}
