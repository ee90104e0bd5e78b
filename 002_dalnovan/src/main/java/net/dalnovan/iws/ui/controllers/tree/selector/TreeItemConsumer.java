/*
 * Callback taking one tree item; with a single method, a lambda can implement it.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import javafx.scene.control.TreeItem;

import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

public interface TreeItemConsumer {
    void accept(TreeItem<TreeItemData> item);
}
