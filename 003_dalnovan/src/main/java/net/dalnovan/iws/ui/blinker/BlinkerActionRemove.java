package net.dalnovan.iws.ui.blinker;

import java.util.List;

/**
 * Used to denote a blinker action that removes a listener
 */
public class BlinkerActionRemove implements BlinkerAction {

  /**
   * The listener to be removed
   */
  private final BlinkerListener mListener;

  /**
   * Constructs the remove action
   *
   * @param listener which should be removed
   */
  public BlinkerActionRemove(BlinkerListener listener) {
    mListener = listener;
  }

  @Override
  public void doAction(List<BlinkerSetContainer> blinkerSets) {
    // Checks every set, so a listener in several sets gets one onBlinkComplete per matching entry.
    for (BlinkerSetContainer container: blinkerSets) {
      BlinkerSet blinkerSet = container.getBlinkerSet();
      blinkerSet.removeListener(mListener);
    }
  }
}
