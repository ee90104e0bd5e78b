/*
 * Callback that ItemChangeScheduler invokes when a tree item is unregistered or disposed.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import javafx.scene.control.TreeItem;

import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

public interface RemoveListener {
  void onRemove(TreeItem<TreeItemData> item);
}
