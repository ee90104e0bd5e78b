package net.dalnovan.iws.ui.blinker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dalnovan.iws.application.UiRunner;

/**
 * A set of weakly referenced listeners that blink together
 */
class BlinkerSet {

  /**
   * The interval in millis for on state
   */
  private final long mOnInterval;

  /**
   * The interval in millis for off state
   */
  private final long mOffInterval;

  /**
   * The listeners to notify of changes
   */
  private final List<WeakReference<BlinkerListener>> mReferences;

  /**
   * If the blinker is on or off
   */
  private boolean mIsOn;

  /**
   * When the blinker will be invoked next
   */
  private long mNextBlink;

  /**
   * Constructs a new blinker
   *
   * @param size of the backing array
   * @param onInterval for millis on
   * @param offInterval for millis off
   */
  public BlinkerSet(int size, long onInterval, long offInterval) {
    mReferences = new ArrayList<>(size);
    mOnInterval = onInterval;
    mOffInterval = offInterval;
  }

  /**
   * Adds the listener to the set
   *
   *
   * @param listener which listens to invoked blinks
   */
  public void addListener(BlinkerListener listener) {
    // Only a weak reference is kept, so the caller must hold the listener strongly; a collected
    // one is dropped without onBlinkComplete.
    mReferences.add(new WeakReference<>(listener));
  }

  /**
   * Removes the listeners equal to the given one
   * and notifies them of completion
   *
   * @param listener which should be removed from the set
   */
  public void removeListener(BlinkerListener listener) {

    if (listener == null) {
      return;
    }

    Iterator<WeakReference<BlinkerListener>> iterator = mReferences.iterator();
    while (iterator.hasNext()) {
      BlinkerListener toRemove = iterator.next().get();

      // remove any weak references that got
      // picked up by the GC
      if (toRemove == null) {
        iterator.remove();
        continue;
      }

      // Matches by equals and removes every equal entry, each with its own onBlinkComplete.
      if (listener.equals(toRemove)) {
        notifyComplete(listener);
        iterator.remove();
      }
    }
  }

  /**
   * Updates the state of the blinker
   * and notifies any listener of the
   * new state.
   *
   * @return time until the next blink
   */
  public long doBlink() {

    // mNextBlink starts at 0, so the first call always toggles to on. Calls before the due time
    // only return the remaining wait.
    if (mNextBlink < System.currentTimeMillis()) {
      mIsOn = !mIsOn;

      // this is to send the appropriate
      // method to the methods notifyAll
      notifyAll(mIsOn ? this::notifyOn : this::notifyOff);

      // Example: on 650, off 300 gives on at t, off near t+650, on again near t+950; each gap
      // counts from after the notifications.
      mNextBlink = System.currentTimeMillis() + (mIsOn ? mOnInterval : mOffInterval);
    }

    // Can be Long.MAX_VALUE when notifyAll dropped the last collected listener; the runner then
    // removes the empty set on a later pass.
    return mReferences.size() <= 0 ? Long.MAX_VALUE : mNextBlink - System.currentTimeMillis();
  }

  /**
   * @return the number of references
   */
  public int size() {
    return mReferences.size();
  }

  /**
   * @return the on interval of the set
   */
  public long getOnInterval() {
    return mOnInterval;
  }

  /**
   * @return the off interval of the set
   */
  public long getOffInterval() {
    return mOffInterval;
  }

  /**
   * @return if the state is on
   */
  public boolean isOn() {
    return mIsOn;
  }

  /**
   * @return the next time in millis that the set will blink
   */
  public long getNextBlink() {
    return mNextBlink;
  }


  /**
   * Notifies all the listeners by the given action
   *
   *
   * @param action is what should be invoked on
   *               the listener
   */
  private void notifyAll(Action action) {

    // Overloads Object.notifyAll by parameter only; it has no relation to monitor wakeups.
    Iterator<WeakReference<BlinkerListener>> iterator = mReferences.iterator();
    while (iterator.hasNext()) {
      BlinkerListener listener = iterator.next().get();

      // remove any weak references that got
      // picked up by GC
      if (listener == null) {
        iterator.remove();
        continue;
      }

      action.doAction(listener);
    }
  }

  /**
   * Notifies the listener of the on method
   *
   * @param listener to be invoked
   */
  private void notifyOn(BlinkerListener listener) {
    UiRunner.run(listener::onBlinkOn);
  }

  /**
   * Notifies the listener of the off method
   *
   * @param listener to be invoked
   */
  private void notifyOff(BlinkerListener listener) {
    UiRunner.run(listener::onBlinkOff);
  }

  /**
   * Notifies the listener of the complete method
   *
   * @param listener to be invoked
   */
  private void notifyComplete(BlinkerListener listener) {
    UiRunner.run(listener::onBlinkComplete);
  }

  /**
   * Action is just a lambda for passing method references
   */
  interface Action {
    void doAction(BlinkerListener listener);
  }
}
