/*
 * Runs on the blinker thread: it waits on a command queue, applies each command to the entry list,
 * then toggles due groups and sleeps until the earliest next toggle. Only this thread touches the
 * entries, so the queue is the sole hand-off.
 */
package net.dalnovan.iws.ui.blink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class BlinkerLoop implements Runnable {

  private final List<BlinkEntry> entries;
  private final BlockingQueue<BlinkCommand> commands;
  private boolean running;

  public BlinkerLoop() {
    entries = new ArrayList<>();
    commands = new LinkedBlockingQueue<>();
    running = true;
  }

  public final void enqueue(final BlinkCommand command) {
    commands.offer(command);
  }

  @Override
  public final void run() {
    // Zero makes the first poll return at once.
    long timeout = 0;
    while (running) {
      try {
        final BlinkCommand command = commands.poll(timeout, TimeUnit.MILLISECONDS);
        if (command != null) {
          command.apply(entries);
        }
        // With no entries the timeout stays Long.MAX_VALUE and the next poll waits for a command;
        // groups due in 300 and 120 ms give 120.
        timeout = Long.MAX_VALUE;
        final Iterator<BlinkEntry> iter = this.entries.iterator();
        while (iter.hasNext()) {
          final BlinkEntry entry = iter.next();
          // Groups emptied by StopBlinkCommand or by pruning are dropped here.
          if (entry.getGroup().listenerCount() == 0) {
            iter.remove();
          } else {
            final long groupTime = entry.getGroup().timeUntilNextToggle();
            if (groupTime < timeout) {
              timeout = groupTime;
            }
          }
        }
      } catch (InterruptedException e) {
        // Interruption is the only way the loop ends.
        running = false;
      }
    }
  }
}
