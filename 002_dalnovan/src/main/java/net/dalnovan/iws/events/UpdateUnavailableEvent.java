/*
 * Carries one manual flag; isManual and shouldShowDialog both return it.
 */
package net.dalnovan.iws.events;

public class UpdateUnavailableEvent {
  private boolean manual;

  public UpdateUnavailableEvent(boolean manual) {
    this.manual = manual;
  }

  public final boolean isManual() {
    return manual;
  }

  public final boolean shouldShowDialog() {
    return manual;
  }
}
