/*
 * Records registered tree items together with the uuids of their values, so membership can be
 * tested by item or by uuid.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javafx.scene.control.TreeItem;

import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

final class ItemRegistry {
  private final Set<TreeItem<TreeItemData>> items = new HashSet<>();
  private final Set<String> keys = new HashSet<>();

  public final void addItem(TreeItem<TreeItemData> item) {
    items.add(item);
    // Each item must have a value. Items with equal uuids share one key, and removing any one of
    // them drops that key.
    keys.add(item.getValue().getUuid());
  }

  public final void removeItem(TreeItem<TreeItemData> item) {
    items.remove(item);
    keys.remove(item.getValue().getUuid());
  }

  public final void clear() {
    items.clear();
    keys.clear();
  }

  public final boolean containsItem(TreeItem<TreeItemData> item) {
    return items.contains(item);
  }

  public final boolean hasKey(String key) {
    return keys.contains(key);
  }

  public final void forEachItem(Consumer<? super TreeItem<TreeItemData>> consumer) {
    items.forEach(consumer);
  }
}
