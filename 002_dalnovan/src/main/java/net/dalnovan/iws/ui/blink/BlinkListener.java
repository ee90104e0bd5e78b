/*
 * Receiver of blink steps; BlinkGroup posts turnOn, turnOff and dispose to the FX thread.
 */
package net.dalnovan.iws.ui.blink;

public interface BlinkListener {

  void turnOn();

  void turnOff();

  void dispose();
}
