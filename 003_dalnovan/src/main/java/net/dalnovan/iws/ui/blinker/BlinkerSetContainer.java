package net.dalnovan.iws.ui.blinker;

/**
 * Helper structure that wraps a blinker set with info on
 * how its used by the blinker
 */
class BlinkerSetContainer {

  /**
   * The blinker set that notifies the listener
   */
  private final BlinkerSet mBlinkerSet;

  /**
   * True if the set can be synced, false if it should not be shared
   */
  private final boolean mSupportMany;

  /**
   * Constructs a Container
   *
   * @param blinkerSet is the set of blinker listeners
   * @param supportMany if the set can be shared by more than one blinker
   */
  public BlinkerSetContainer(BlinkerSet blinkerSet, boolean supportMany) {
    mBlinkerSet = blinkerSet;
    // false for async sets so no other listener joins them; true for sync sets, which
    // BlinkerActionAddSync may reuse for equal intervals.
    mSupportMany = supportMany;
  }

  /**
   * @return the backing blinker set
   */
  public BlinkerSet getBlinkerSet() {
    return mBlinkerSet;
  }

  /**
   * @return if the set can be reused if the blinkers intervals match
   */
  public boolean isSupportMany() {
    return mSupportMany;
  }
}
