/*
 * Keeps a shared list of the expanded branches that are visible or hold visible rows, and selects
 * the first visible row. Cells call scheduleRefresh, which refreshes at once at most every 100 ms.
 * It also arms DelayedRefreshTimer for a final refresh and selection about 50 ms after the calls
 * stop. The timer reads and writes refreshed and deadline.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.skin.TreeViewSkin;
import javafx.scene.control.skin.VirtualFlow;

import net.dalnovan.iws.ui.controllers.tree.components.CTreeViewCell;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

final class VisibleItemTracker {

  private final TreeView<TreeItemData> treeView;
  private final ObservableList<TreeItem<TreeItemData>> items;
  private final ObjectProperty<TreeItem<TreeItemData>> selectedItem;
  private final List<WeakReference<CTreeViewCell>> cells;

  final DelayedRefreshTimer timer;

  /**
   * Set by the timer after its final pass; each scheduleRefresh clears it.
   */
  boolean refreshed;
  long deadline;
  private long lastRefresh;

  public VisibleItemTracker(TreeView<TreeItemData> treeView, ObservableList<TreeItem<TreeItemData>> items,
      List<WeakReference<CTreeViewCell>> cells, ObjectProperty<TreeItem<TreeItemData>> selectedItem) {
    refreshed = false;
    deadline = 0;
    lastRefresh = 0;
    this.treeView = treeView;
    this.items = items;
    this.cells = cells;
    this.selectedItem = selectedItem;
    timer = new DelayedRefreshTimer(this);
  }

  final void scheduleRefresh() {
    refreshed = false;
    // Every call pushes the deadline 50 ms out, so the timer's pass waits for the calls to pause.
    // For example, calls at 0 and 30 ms give a pass after 80 ms.
    deadline = System.currentTimeMillis() + 50;
    timer.start();
    // lastRefresh is the earliest time for the next immediate refresh. With calls at 0, 40 and 120
    // ms, only the calls at 0 and 120 refresh at once.
    if (System.currentTimeMillis() < lastRefresh) {
      return;
    }
    refreshVisible();
    lastRefresh = System.currentTimeMillis() + 100;
  }

  final void refreshVisible() {
    var flow = (VirtualFlow) ((TreeViewSkin) treeView.getSkin()).getChildren().get(0);
    // When there is no visible cell, as with an empty view or one not yet laid out, the list is
    // left as it is.
    if (flow.getFirstVisibleCell() == null) {
      return;
    }
    var firstCell = flow.getFirstVisibleCell().getIndex();
    var lastCell = flow.getLastVisibleCell().getIndex();
    Set<TreeItem<TreeItemData>> nextSet = new HashSet<>();
    for (var i = firstCell; i <= lastCell; i++) {
      var item = treeView.getTreeItem(i);
      addAncestors(nextSet, item);
    }
    // Adding before removing keeps still-visible items in the list, so listeners see no remove and
    // re-add for them.
    for (var item : nextSet) {
      if (!items.contains(item)) {
        items.add(item);
      }
    }
    items.removeIf(item -> {
      if (!nextSet.contains(item)) {
        return true;
      }
      return false;
    });
  }

  /**
   * Walks upward collecting expanded branches. It stops at an item already collected or at the
   * valueless root. Leaves and collapsed branches are walked through but never added.
   */
  private void addAncestors(Set<TreeItem<TreeItemData>> nextSet, TreeItem<TreeItemData> next) {
    while (true) {
      if (next == null || next.getValue() == null) {
        return;
      }
      // An item already in the set had its ancestors walked at that time, so stopping here misses
      // nothing.
      if (nextSet.contains(next)) {
        return;
      }
      if (!next.isLeaf() && !next.isExpanded()) {
        next = next.getParent();
        continue;
      }
      if (!next.isLeaf()) {
        nextSet.add(next);
      }
      next = next.getParent();
    }
  }

  /**
   * Selects whatever item is in the first visible row, whether leaf or branch.
   */
  final void selectFirstVisible() {
    var flow = (VirtualFlow) ((TreeViewSkin) treeView.getSkin()).getChildren().get(0);
    if (flow.getFirstVisibleCell() == null) {
      return;
    }
    var firstVisibleIndex = flow.getFirstVisibleCell().getIndex();

    var firstItem = treeView.getTreeItem(firstVisibleIndex);
    selectedItem.setValue(firstItem);
  }
}
