/*
 * Shows the current date and time, followed by the short time-zone name, as a menu's text,
 * refreshed every two seconds. start() spawns at most one thread running run(), which pushes text
 * to the FX thread until stop() interrupts it. setTimeZone swaps the zone and refreshes at once.
 */
package net.dalnovan.iws.ui.element.main;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javafx.scene.control.Menu;

import net.dalnovan.iws.ui.FxUtils;

class TimeDisplayTask implements Runnable {

  private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
  private final Menu menu;
  private Thread thread;
  private TimeZone timeZone;
  /**
   * Only setTimeZone sets this, so after the constructor it is false and the standard-time short
   * name is shown until setTimeZone is called.
   */
  private boolean inDaylightTime;

  TimeDisplayTask(final TimeZone timeZone, final Menu menu) {
    this.dateFormat.setTimeZone(timeZone);
    this.menu = menu;
    this.timeZone = timeZone;
  }

  public final void start() {
    if (thread == null) {
      thread = new Thread(this, "TimeDisplayThread");
      thread.start();
    }
  }

  public final void stop() {
    if (thread != null) {
      thread.interrupt();
      thread = null;
    }
  }

  public final void setTimeZone(final TimeZone timeZone) {
    this.timeZone = timeZone;
    if (timeZone.inDaylightTime(new Date())) {
      inDaylightTime = true;
    } else {
      inDaylightTime = false;
    }
    dateFormat.setTimeZone(this.timeZone);
    updateText();
  }

  @Override
  public void run() {
    for (boolean cycle = true; cycle; ) {
      try {
        updateText();
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        cycle = false;
      }
    }
  }

  private void updateText() {
    FxUtils.runLater(() -> menu.setText(dateFormat.format(new Date()) + ' ' +
        timeZone.getDisplayName(inDaylightTime, TimeZone.SHORT)));
  }
}
