/*
 * Public entry point that starts one daemon thread running a BlinkerLoop and turns each request
 * into a command queued to it. The blink methods only enqueue and return, so callers on any thread
 * never touch the blink groups directly. start must run first, since worker is null until then.
 */
package net.dalnovan.iws.ui.blink;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Blinker {

  private static final Logger LOGGER = LogManager.getLogger(Blinker.class);

  private volatile boolean started;
  private Thread thread;
  private BlinkerLoop worker;

  /**
   * A second call throws; synchronized so two racing calls cannot both pass the check.
   */
  public final synchronized void start() {
    if (started) {
      throw new IllegalStateException("You can only start a blinker once");
    }
    started = true;
    worker = new BlinkerLoop();
    thread = new Thread(worker, "BlinkerThread");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * The int argument is not read; the listener gets a group of its own with 90000 ms on and 90000
   * ms off.
   */
  public final void startBlink(final BlinkListener listener, final int unused) {
    worker.enqueue(new StartBlinkCommand(listener, 90000, 90000));
  }

  public final void startBlinkWithDurations(final BlinkListener listener, final int onDuration, final int offDuration) {
    worker.enqueue(new ToggleBlinkCommand(listener, onDuration, offDuration));
  }

  /**
   * Shares a 650 ms on, 650 ms off group with other default blinkers, so they flash in step.
   */
  public final void startDefaultBlink(final BlinkListener listener, final int unused) {
    startBlinkWithDurations(listener, 650, 650);
  }

  public final void stopBlink(final BlinkListener listener) {
    worker.enqueue(new StopBlinkCommand(listener));
  }
}
