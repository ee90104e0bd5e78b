/*
 * Carries one int count, stored as given with no range or sign check.
 */
package net.dalnovan.iws.events;

public class ProgressEvent {
  private final int count;

  public ProgressEvent(int count) {
    this.count = count;
  }

  public final int getCount() {
    return count;
  }
}
