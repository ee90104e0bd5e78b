/*
 * Delays changes to an observed list of tree items before reporting them. An added item is
 * registered and passed to the add listener after addDelay, and a removed one is unregistered and
 * passed to the remove listener after removeDelay. If an item reappears before its removal fires,
 * that removal is cancelled; if it vanishes before its add fires, the add is cancelled. Timed
 * tasks run on the scheduler and hand their work back through FxUtils.runLater. accept removes an
 * item at once, and dispose cancels everything and reports every registered item as removed.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

import net.dalnovan.eii.client.scheduler.ScheduledTask;
import net.dalnovan.eii.client.scheduler.Scheduler;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

public final class ItemChangeScheduler implements ListChangeListener<TreeItem<TreeItemData>>, TreeItemConsumer {
  /**
   * Scheduled removals per item, kept so that a re-add or accept can cancel them.
   */
  private final Map<TreeItem<TreeItemData>, ScheduledTask> pendingRemovals = new HashMap<>();
  private final Map<TreeItem<TreeItemData>, ScheduledTask> pendingAdds = new HashMap<>();
  private final ItemRegistry registry = new ItemRegistry();
  private final Scheduler scheduler;
  private final long removeDelay;
  private long addDelay;
  private AddListener addListener;
  private RemoveListener removeListener;
  private boolean disposed = false;

  public ItemChangeScheduler(Scheduler scheduler, long removeDelayMs, long addDelayMs) {
    this.scheduler = scheduler;
    this.addDelay = 200;
    // Removals wait 1000 * 120 = 120000 ms, which is two minutes. Adds wait 200 ms unless
    // setAddDelay changes that.
    this.removeDelay = 1000 * 120;

  }

  public final void setAddDelay(long addDelay) {
    this.addDelay = addDelay;
  }

  public final void setAddListener(AddListener addListener) {
    this.addListener = addListener;
  }

  public final void setRemoveListener(RemoveListener removeListener) {
    this.removeListener = removeListener;
  }

  public final boolean hasKey(String key) {
    checkUiThread();
    return registry.hasKey(key);
  }

  /**
   * Items already in the list are scheduled here, since the listener only sees later changes.
   */
  public final void observe(ObservableList<TreeItem<TreeItemData>> items) {
    items.addListener(this);
    scheduleAdds(items);
  }

  public final void dispose() {
    checkUiThread();
    disposed = true;

    pendingAdds.forEach((item, task) -> task.cancel());
    pendingAdds.clear();
    pendingRemovals.forEach((item, task) -> task.cancel());
    pendingRemovals.clear();

    // A remove listener must be set, because every item still registered is reported to it before
    // the registry is emptied.
    registry.forEachItem(item -> removeListener.onRemove(item));
    registry.clear();
  }

  private static void checkUiThread() {
    if (!Platform.isFxApplicationThread()) {
      throw new IllegalStateException("Must be called on UI thread");
    }
  }

  @Override
  public final void accept(TreeItem<TreeItemData> treeItem) {
    // Both pending tasks are dropped first so that neither fires later for this item.
    cancelPendingRemoval(treeItem);
    cancelPendingAdd(treeItem);
    removeNow(treeItem);
  }

  @Override
  public final void onChanged(Change<? extends TreeItem<TreeItemData>> change) {
    while (change.next()) {
      scheduleAdds(change.getAddedSubList());

      for (var item : change.getRemoved()) {
        cancelPendingAdd(item);
        // Only a registered item with no removal already pending gets one, so repeated removals
        // schedule a single task.
        if (registry.containsItem(item) && !pendingRemovals.containsKey(item)) {
          pendingRemovals.put(item, scheduler.run(removeDelay, TimeUnit.MILLISECONDS,
              () -> FxUtils.runLater(() -> removeNow(item))));
        }
      }
    }
  }

  private void scheduleAdds(List<? extends TreeItem<TreeItemData>> items) {
    for (var item : items) {
      cancelPendingRemoval(item);
      // Repeated adds of the same item within the delay yield a single task and one onAdd.
      if (!registry.containsItem(item) && !pendingAdds.containsKey(item)) {
        pendingAdds.put(item, scheduler.run(addDelay, TimeUnit.MILLISECONDS,
            () -> FxUtils.runLater(() -> {
              // Skips tasks that were already handed to runLater when dispose cancelled them.
              if (!disposed) {
                pendingAdds.remove(item);
                registry.addItem(item);
                addListener.onAdd(item);
              }
            })));
      }
    }
  }

  private void cancelPendingRemoval(TreeItem<TreeItemData> item) {
    var existing = pendingRemovals.remove(item);
    if (existing != null) {
      existing.cancel();
    }
  }

  private void cancelPendingAdd(TreeItem<TreeItemData> item) {
    var existing = pendingAdds.remove(item);
    if (existing != null) {
      existing.cancel();
    }
  }

  private void removeNow(TreeItem<TreeItemData> item) {
    if (disposed)
      return;
    pendingRemovals.remove(item);
    registry.removeItem(item);
    removeListener.onRemove(item);
  }

}
