package net.dalnovan.iws.ui.blinker;

/**
 * Used to listen to note what a blinker is
 * doing at any given moment.
 */
public interface BlinkerListener {

  /**
   * When the blinker is turned on,
   * this method will be invoked
   */
  void onBlinkOn();

  /**
   * When the blinker is turned off,
   * this method will be invoked
   */
  void onBlinkOff();

  /**
   * When the blinker is taken out of
   * the rotation, this will be invoked
   * (by calling removeBlink())
   */
  void onBlinkComplete();
}
