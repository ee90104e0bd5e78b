package net.dalnovan.iws.ui.blinker;

/**
 * This class defines some times for blinker.
 */
public interface BlinkerTime {

  /**
   * Used to be more consistent with blinking time
   * across the application
   */
  int DEFAULT_BLINK_TIME = 650;
}
