package net.dalnovan.iws.ui.blinker;

import java.util.List;

/**
 * Used to denote a blinker action to be added with a asyncBlink
 */
public class BlinkerActionAddAsync implements BlinkerAction {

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
   * Constructs the async add action
   *
   * @param listener which listens to blinks
   * @param onInterval in millis
   * @param offInterval in millis
   */
  public BlinkerActionAddAsync(BlinkerListener listener, long onInterval, long offInterval) {
    mBlinkerListener = listener;
    mOnInterval = onInterval;
    mOffInterval = offInterval;
  }

  @Override
  public void doAction(List<BlinkerSetContainer> blinkerSets) {
    // Each async add gets a private set, never shared even when intervals match, so its phase
    // starts from its own first blink.
    BlinkerSet blinkerSet = new BlinkerSet(1, mOnInterval, mOffInterval);
    blinkerSet.addListener(mBlinkerListener);
    blinkerSets.add(new BlinkerSetContainer(blinkerSet, false));
  }
}
