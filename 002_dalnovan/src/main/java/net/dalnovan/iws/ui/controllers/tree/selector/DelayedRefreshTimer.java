/*
 * Checks on every animation frame whether the tracker's deadline has passed. Once it has, it
 * refreshes the visible items, selects the first visible row, marks the work done and stops.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import javafx.animation.AnimationTimer;

final class DelayedRefreshTimer extends AnimationTimer {
  private VisibleItemTracker owner;

  DelayedRefreshTimer(VisibleItemTracker owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void handle(long now) {
    if (!owner.refreshed && System.currentTimeMillis() > owner.deadline) {
      owner.refreshVisible();
      owner.selectFirstVisible();
      owner.refreshed = true;
      owner.timer.stop();
    }
  }
}
