package net.dalnovan.iws.ui.blinker;

import java.util.List;

/**
 * Used to denote a blinker action to be added with a syncBlink
 */
public class BlinkerActionAddSync implements BlinkerAction {

  /**
   * The listener to be invoked with callback
   */
  private final BlinkerListener mBlinkerListener;

  /**
   * The interval for on blink in millis
   */
  private final long mOnInterval;

  /**
   * The interval for off blink in millis
   */
  private final long mOffInterval;

  /**
   * Constructs the sync add action
   *
   * @param listener which listens to blinks
   * @param onInterval in millis
   * @param offInterval in millis
   */
  public BlinkerActionAddSync(BlinkerListener listener, long onInterval, long offInterval) {
    mBlinkerListener = listener;
    mOnInterval = onInterval;
    mOffInterval = offInterval;
  }

  @Override
  public void doAction(List<BlinkerSetContainer> blinkerSets) {

    boolean didAdd = false;
    for (BlinkerSetContainer container : blinkerSets) {
      BlinkerSet blinkerSet = container.getBlinkerSet();

      // Only shareable sets are matched and the first with both intervals equal wins; the joining
      // listener gets no immediate callback and follows that set's current phase.
      if (container.isSupportMany() && blinkerSet.getOnInterval() == mOnInterval
          && blinkerSet.getOffInterval() == mOffInterval) {
        blinkerSet.addListener(mBlinkerListener);
        didAdd = true;
        break;
      }
    }

    if (!didAdd) {
      // 5 is only the starting list capacity, not a limit on listeners.
      BlinkerSet blinkerSet = new BlinkerSet(5, mOnInterval, mOffInterval);
      blinkerSet.addListener(mBlinkerListener);
      blinkerSets.add(new BlinkerSetContainer(blinkerSet, true));
    }
  }
}
