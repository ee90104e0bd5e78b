/*
 * Holds a reference to a JavaFX TreeView of any item type, returned unchanged by getTreeView.
 */
package net.dalnovan.iws.events;

import javafx.scene.control.TreeView;

public class TreeViewEvent {
  private TreeView<?> treeView;

  public TreeViewEvent(TreeView<?> treeView) {
    this.treeView = treeView;
  }

  public final TreeView<?> getTreeView() {
    return treeView;
  }
}
