package net.dalnovan.iws.ui.blink;

/**
 * Freshness is fixed at creation: toggle commands make fresh entries, start commands make
 * non-fresh ones.
 */
final class BlinkEntry {

  private final BlinkGroup group;
  private final boolean fresh;  // true if listeners with the same durations may join this group

  public BlinkEntry(final BlinkGroup group, final boolean fresh) {
    this.group = group;
    this.fresh = fresh;
  }

  public final BlinkGroup getGroup() {
    return group;
  }

  public final boolean isFresh() {
    return fresh;
  }
}
