/*
 * Callback that applies one on or off step to a single blink listener.
 */
package net.dalnovan.iws.ui.blink;

interface BlinkAction {

  void doAction(BlinkListener listener);
}
