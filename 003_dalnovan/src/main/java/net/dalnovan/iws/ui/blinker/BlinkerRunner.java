package net.dalnovan.iws.ui.blinker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Is the class that the blinker backs the thread
 * with. It handles scheduling, removing, and adding
 * blinkers
 *
 */

class BlinkerRunner implements Runnable {

  /**
   * Containers are how the blinker sets are represented
   */
  private final List<BlinkerSetContainer> mBlinkers = new ArrayList<>();

  /**
   * Queue for all the actions, this is because we don't
   * want blinker to get CME
   */
  private final BlockingQueue<BlinkerAction> mQueue = new LinkedBlockingQueue<>();

  /**
   * Used to indicate if the queue is running
   */
  private boolean mRunning = true;

  /**
   * Pushes the given action into the queue
   * for processing in a later period
   *
   * @param action which is to be run after
   *               the next runner loop
   */
  public void post(BlinkerAction action) {
    // The queue is concurrent, so any thread may post; mBlinkers is only touched on the worker
    // thread.
    mQueue.offer(action);
  }

  @Override
  public void run() {

    // 0 makes the first poll return at once; afterwards wait is the shortest time to any set's
    // next blink.
    long wait = 0;
    while (mRunning) {
      try {

        // timeout of wait means poll will wait/block until
        // an element is given
        BlinkerAction action = mQueue.poll(wait, TimeUnit.MILLISECONDS);
        if (action != null) {
          action.doAction(mBlinkers);
        }

        // Stays Long.MAX_VALUE when no set is left, so poll blocks until an action arrives. An
        // action wakes the loop early, but doBlink toggles only when due.
        wait = Long.MAX_VALUE;
        Iterator<BlinkerSetContainer> iterator = mBlinkers.iterator();
        while (iterator.hasNext()) {

          BlinkerSetContainer container = iterator.next();
          // remove sets without listeners
          if (container.getBlinkerSet().size() == 0) {
            iterator.remove();
            continue;
          }

          long newWait = container.getBlinkerSet().doBlink();
          if (newWait < wait) {
            wait = newWait;
          }
        }

      } catch (InterruptedException ignored) {
        // An interrupt raised outside poll stays pending and makes the next poll throw.
        mRunning = false;
      }
    }
  }
}
