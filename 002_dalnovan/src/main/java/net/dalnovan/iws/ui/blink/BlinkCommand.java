/*
 * One queued change to the active blink groups, applied on the blinker thread.
 */
package net.dalnovan.iws.ui.blink;

import java.util.List;

interface BlinkCommand {

  void apply(List<BlinkEntry> activeGroups);
}
