package net.dalnovan.iws.ui.blinker;

import java.util.List;

/**
 * Represents an action that a blinker can take.
 * This is how different blink methods are invoked
 */
interface BlinkerAction {

  /**
   * This is a helper method
   * with access to the backing data structures
   *
   * @param blinkerSets containers what are used to execute the logic
   */
  void doAction(List<BlinkerSetContainer> blinkerSets);
}
