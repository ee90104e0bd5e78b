package net.dalnovan.iws.ui.blinker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Blinker is a helper class for Blinking UI elements
 * on a set interval.
 *
 *
 * See methods for help understanding the difference between async/sync blinking
 */
public class Blinker {

  private static final Logger LOGGER = LogManager.getLogger(Blinker.class);
  /**
   * Written only in start and never reset, so a second start throws even after interrupt.
   */
  private volatile boolean mHasStarted;
  private Thread mWorkerThread;
  private BlinkerRunner mBlinkerRunner;

  /**
   * Start the worker thread
   *
   * @throws IllegalStateException if the blinker is already started
   */
  public synchronized void start() {
    if (mHasStarted) {
      throw new IllegalStateException("You can only start a blinker once");
    }
    mHasStarted = true;
    mBlinkerRunner = new BlinkerRunner();
    mWorkerThread = new Thread(mBlinkerRunner, "BlinkerThread");
    mWorkerThread.start();
  }

  /**
   * Shuts down the blinker.
   * A blinker cannot be reactivated after being shutdown
   */
  public synchronized void interrupt() {
    if (mWorkerThread != null) {
      // Ends the worker loop; actions posted afterwards stay queued but never run, and remaining
      // listeners get no onBlinkComplete.
      mWorkerThread.interrupt();
    }
  }

  /**
   * Adds the listener to the async set
   * with the specified on and off interval
   *
   * @param listener which listens
   * @param onInterval for on blink in millis
   * @param offInterval for off blink in millis
   */
  public void asyncBlink(BlinkerListener listener, int onInterval, int offInterval) {
    // start() must run first: mBlinkerRunner is created only there, so posting earlier
    // dereferences null. The action runs later on the worker thread.
    mBlinkerRunner.post(new BlinkerActionAddAsync(listener, onInterval, offInterval));
  }

  /**
   * Adds the listener to the async set
   * with the specified interval.
   *
   * This is convenience for setting on and off interval
   * to the same interval
   *
   * @param listener which listens
   * @param interval for both off/on blink in millis
   */
  public void asyncBlink(BlinkerListener listener, int interval) {
    asyncBlink(listener, interval, interval);
  }

  /**
   * Adds the listener to the sync set
   * with the specified on and off interval
   *
   * @param listener which listens
   * @param onInterval for on blink in millis
   * @param offInterval for off blink in millis
   */
  public void syncBlink(BlinkerListener listener, int onInterval, int offInterval) {
    // Joins an existing shareable set with equal on and off intervals, so those listeners toggle
    // together.
    mBlinkerRunner.post(new BlinkerActionAddSync(listener, onInterval, offInterval));
  }

  /**
   * Adds the listener to the sync set
   * with the specified interval.
   *
   * This is convenience for setting on and off interval
   * to the same interval
   *
   * @param listener which listens
   * @param interval for both on/off blink in millis
   */
  public void syncBlink(BlinkerListener listener, int interval) {
    syncBlink(listener, interval, interval);
  }

  /**
   * Removes the listener from the blinker
   *
   * This will call the onBlinkComplete.
   *
   * @param listener which should be removed
   */
  public void removeBlink(BlinkerListener listener) {
    mBlinkerRunner.post(new BlinkerActionRemove(listener));
  }
}
