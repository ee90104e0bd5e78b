/*
 * Keeps listeners that share one on/off timing and flips them all together. Listeners are held by
 * weak reference, so a listener no longer referenced elsewhere drops out when a pass finds its
 * reference cleared. BlinkerLoop calls timeUntilNextToggle on its own thread, and the on and off
 * calls to listeners are posted to the FX thread rather than run here.
 */
package net.dalnovan.iws.ui.blink;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dalnovan.iws.ui.FxUtils;

final class BlinkGroup {

  private final long onDuration;
  private final long offDuration;
  /**
   * Weak references; listenerCount includes cleared ones until a pass prunes them.
   */
  private final List<WeakReference<BlinkListener>> listeners;
  private boolean lit;
  /**
   * Starts at 0, so the first timeUntilNextToggle call toggles at once; lit starts false, so that
   * first toggle turns the listeners on.
   */
  private long nextToggleTime;

  public BlinkGroup(final int count, final long onDuration, final long offDuration) {
    this.listeners = new ArrayList<>(count);
    this.onDuration = onDuration;
    this.offDuration = offDuration;
  }

  public final void addListener(final BlinkListener listener) {
    listeners.add(new WeakReference<>(listener));
  }

  public final void removeListener(final BlinkListener listener) {
    if (listener == null) {
      return;
    }

    boolean disposed = false;
    final Iterator<WeakReference<BlinkListener>> iter = listeners.iterator();
    while (iter.hasNext()) {
      final WeakReference<BlinkListener> weakRef = iter.next();
      final BlinkListener cursor = weakRef.get();
      if (cursor == null) {
        // Cleared references are pruned while searching.
        iter.remove();
      } else {
        // Every matching reference is removed, and dispose is posted once to the FX thread.
        if (listener.equals(cursor)) {
          if (!disposed) {
            FxUtils.runLater(listener::dispose);
            disposed = true;
          }
          iter.remove();
        }
      }
    }
  }

  /**
   * Toggles only once the due time has passed, then schedules the next toggle from the new state:
   * after turning on, the wait is onDuration, e.g. 650 ms.
   */
  public final long timeUntilNextToggle() {
    if (nextToggleTime < System.currentTimeMillis()) {
      lit = !lit;
      final BlinkAction action = lit ? this::turnAllOn : this::turnAllOff;
      for (Iterator<WeakReference<BlinkListener>> iter = listeners.iterator(); iter.hasNext(); ) {
        final WeakReference<BlinkListener> listener = iter.next();
        final BlinkListener target = listener.get();
        if (target == null) {
          iter.remove();
        } else {
          action.doAction(target);
        }
      }
      this.nextToggleTime = System.currentTimeMillis() + (lit ? onDuration : offDuration);
    }
    // An empty group reports Long.MAX_VALUE so it never shortens the loop's wait.
    return listeners.size() > 0
            ? nextToggleTime - System.currentTimeMillis() : Long.MAX_VALUE;
  }

  public final int listenerCount() {
    return listeners.size();
  }

  public final long getOnDuration() {
    return onDuration;
  }

  public final long getOffDuration() {
    return offDuration;
  }

  private void turnAllOn(final BlinkListener target) {
    FxUtils.runLater(target::turnOn);
  }

  private void turnAllOff(final BlinkListener target) {
    FxUtils.runLater(target::turnOff);
  }
}
