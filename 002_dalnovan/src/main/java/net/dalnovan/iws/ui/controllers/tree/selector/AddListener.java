/*
 * Callback that ItemChangeScheduler invokes after a delayed add registers a tree item.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import javafx.scene.control.TreeItem;

import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

public interface AddListener {
  void onAdd(TreeItem<TreeItemData> item);
}
