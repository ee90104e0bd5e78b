/*
 * Builds and maintains a TreeView under a hidden root from lists of TreeItemData. updateItems
 * merges a list into the children of the root, or of every node recorded for a uuid. itemsByKey
 * indexes nodes by uuid, so one uuid can sit under several parents, and the item scheduler's
 * accept is called when the last node for a uuid is removed. Cells are held weakly for font
 * scaling, and the fixed row height comes from CellSizer. VisibleItemTracker keeps allItems and
 * the selected item in step with the rows on screen.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.controllers.tree.components.CTreeViewCell;
import net.dalnovan.iws.ui.controllers.tree.components.ItemFilter;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;
import net.dalnovan.iws.ui.controllers.tree.items.PlaceholderTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.TreeItemType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TreeController {

  final static Logger logger = LogManager.getLogger(TreeController.class);
  /**
   * Compared by identity in hasFilter. setFilter(null) restores this instance, which allows
   * everything.
   */
  private static final ItemFilter defaultFilter = (item, data) -> true;

  /**
   * Passed with each node whenever its expanded state is saved to or read from the preference
   * store.
   */
  private final String key;
  private final TreeView<TreeItemData> treeView;
  private final TreeItem<TreeItemData> rootItem;
  /**
   * Filled by VisibleItemTracker with the expanded branches that are on screen or above on-screen
   * rows. clear() also empties it.
   */
  private final ObservableList<TreeItem<TreeItemData>> allItems = FXCollections.observableArrayList();
  private final ObjectProperty<TreeItem<TreeItemData>> selectedItem = new SimpleObjectProperty<>();

  private final List<WeakReference<CTreeViewCell>> cells = new ArrayList<>();

  /**
   * Holds every node created for a uuid, under any parent. updateItems with that uuid as its key
   * merges into each one.
   */
  private final Map<String, List<TreeItem<TreeItemData>>> itemsByKey = new HashMap<>();

  private final PreferenceStore settings;
  private final CellSizer cellSizer;
  private final VisibleItemTracker visibleTracker;

  private SelectionMarker currentHandler;
  private TreeItemConsumer itemScheduler;
  private ItemFilter filter = defaultFilter;

  public TreeController(String key, TreeView<TreeItemData> treeView) {
    this.key = key;
    this.settings = ApplicationContext.getInstance().getSettings();
    this.cellSizer = new CellSizer();

    this.visibleTracker = new VisibleItemTracker(treeView, allItems, cells, selectedItem);

    // register hooks
    this.treeView = treeView;
    this.treeView.setCellFactory(view -> {
      var cell = new CTreeViewCell(visibleTracker::scheduleRefresh);
      cell.setFontScale(ApplicationContext.getInstance().getZoomLevel());
      cells.add(new WeakReference<>(cell));
      return cell;
    });
    this.treeView.setShowRoot(false);
    // Valueless root: the tracker's ancestor walk stops at it, so it never enters allItems.
    rootItem = new TreeItem<>(null);
    rootItem.setExpanded(true);
    this.treeView.setRoot(rootItem);
    this.treeView.setFixedCellSize(cellSizer.getCellHeight());
  }

  public final TreeView<TreeItemData> getTreeView() {
    return treeView;
  }

  public final TreeItem<TreeItemData> getRootItem() {
    return rootItem;
  }

  public final ObservableList<TreeItem<TreeItemData>> getItems() {
    return allItems;
  }

  /**
   * Takes the first node recorded for the uuid and scrolls to it only when getRow finds it as a
   * row. Under a collapsed parent getRow returns -1, so no scrolling happens.
   */
  public final Optional<TreeItem<TreeItemData>> getFirstItem(String uuid) {
    var items = itemsByKey.get(uuid);
    if (items == null || items.size() == 0) {
      return Optional.empty();
    }
    var rowIndex = treeView.getRow(items.get(0));
    if (rowIndex >= 0) {
      treeView.scrollTo(rowIndex);
    }
    return Optional.ofNullable(items.get(0));
  }

  public final ObjectProperty<TreeItem<TreeItemData>> selectedItemProperty() {
    return selectedItem;
  }

  public final void setFilter(ItemFilter newFilter) {
    this.filter = newFilter == null ? defaultFilter : newFilter;
  }

  public final boolean hasFilter() {
    return filter != defaultFilter;
  }

  public final void clear() {
    clearChildren(rootItem);
    this.rootItem.getChildren().clear();
    itemsByKey.clear();
    allItems.clear();
  }

  private void clearChildren(TreeItem<TreeItemData> item) {
    if (item == null || item.getChildren() == null) {
      return;
    }
    for (var child : item.getChildren()) {
      clearChildren(child);
    }
    item.getChildren().clear();
  }

  public final void setItemScheduler(ItemChangeScheduler itemScheduler) {
    this.itemScheduler = itemScheduler;
  }

  public final void setFontScale(double scale) {
    for (var it = cells.iterator(); it.hasNext();) {
      var next = it.next();
      var cell = next.get();
      if (cell == null) {
        it.remove();
        continue;
      } else {
        cell.setFontScale(scale);
      }
    }
    cellSizer.setFontScale(scale);
    treeView.setFixedCellSize(cellSizer.getCellHeight());
  }

  public final void updateItems(String key, List<TreeItemData> nextItems) {
    // A null key merges into the root's children. An unknown key stores an empty list and merges
    // nowhere.
    if (key == null) {
      syncChildren(rootItem, nextItems);
      return;
    }
    var items = itemsByKey.computeIfAbsent(key, k -> new ArrayList<>());
    for (var item : items) {
      syncChildren(item, nextItems);
    }
  }

  /**
   * Merges nextItems into the parent's children by uuid. Matching children get the new value,
   * unmatched data that passes the filter becomes a new node, and children with no matching uuid
   * are removed. The children are re-sorted only if something that affects their order changed.
   */
  private void syncChildren(TreeItem<TreeItemData> parent, List<TreeItemData> nextItems) {
    boolean itemsChanged = false;
    for (var data : nextItems) {
      // Filtered data is skipped here but still counts in the removal pass below, so an existing
      // child that it matches is kept.
      if (!filter.allow(parent, data)) {
        continue;
      }
      boolean exists = false;
      for (var index = 0; index < parent.getChildren().size(); index++) {
        var child = parent.getChildren().get(index);
        var childData = child.getValue();
        if (childData.getUuid().equals(data.getUuid())) {
          exists = true;
          var nameChanged = !data.getName().equals(childData.getName());
          // Only a name change or a different availability rank sets itemsChanged. Other changes
          // replace the value without re-sorting.
          itemsChanged = itemsChanged | nameChanged;
          var availabilityChanged = ColorStyles.availabilityRank(data.getAvailability()) != ColorStyles
              .availabilityRank(childData.getAvailability());
          itemsChanged = itemsChanged | availabilityChanged;
          child.setValue(data);
          break;
        }
      }
      if (!exists) {
        itemsChanged = true;
        var newItem = new TreeItem<>(data);
        // newItem is not attached yet, so its parent is null here. Only recorded nodes that also
        // have no parent count as duplicates.
        itemsByKey.compute(newItem.getValue().getUuid(), (u, us) -> {
          if (us == null) {
            us = new ArrayList<>();
          }
          boolean dupe = false;
          for (var existingItem : us) {
            if (existingItem.getParent() == newItem.getParent()) {
              if (existingItem.getValue().getUuid().equals(newItem.getValue().getUuid())) {
                dupe = true;
                break;
              }
            }
          }
          if (!dupe) {
            us.add(newItem);
          }
          return us;
        });
        parent.getChildren().add(newItem);
        // A branch gets one placeholder child so it can be expanded before its children are
        // loaded, and its saved expanded state is then restored.
        if (!data.isLeaf()) {
          newItem.getChildren().add(new TreeItem<>(
              new PlaceholderTreeItem(Bindings.createStringBinding(() -> "", new Observable[] {}))));
          newItem.expandedProperty().addListener((observable, oldValue, newValue) -> {
            // Each expand or collapse is saved. The setExpanded call below also fires this
            // whenever it changes the state.
            settings.setNodeExpanded(newItem, key);
            if (currentHandler != null) {
            }
          });
          newItem.setExpanded(settings.isNodeExpanded(newItem, key));
        }
      }
    }

    // Removal ignores the filter: any child whose uuid is missing from nextItems is unregistered
    // and dropped.
    for (var it = parent.getChildren().iterator(); it.hasNext();) {
      var item = it.next();
      var found = false;
      for (var data : nextItems) {
        if (data.getUuid().equals(item.getValue().getUuid())) {
          found = true;
          break;
        }
      }
      if (!found) {
        unregisterItem(parent, item);
        it.remove();
      }
    }

    // An emptied branch, never the root, shows a localized no-items placeholder instead.
    if (parent.getChildren().size() == 0 && parent != rootItem) {
      parent.getChildren()
          .add(new TreeItem<>(new PlaceholderTreeItem(LocaleManager.bindMessage("tree_cell_no_items"))));
    }
    if (itemsChanged) {
      parent.getChildren().sort(this::compareItems);
    }
  }

  /**
   * Leaves come before branches. Two endpoints are then ordered by availability rank, lowest
   * first, and everything else by name ignoring case. For example, leaf endpoints ranked 2 and 1
   * put the rank-1 one first.
   */
  private int compareItems(TreeItem<TreeItemData> a, TreeItem<TreeItemData> b) {
    if (a.getValue().isLeaf() != b.getValue().isLeaf()) {
      return Integer.compare(a.getValue().isLeaf() ? 0 : 1, b.getValue().isLeaf() ? 0 : 1);
    }

    if (a.getValue().getType() == TreeItemType.ENDPOINT && b.getValue().getType() == TreeItemType.ENDPOINT) {
      var aRank = ColorStyles.availabilityRank(a.getValue().getAvailability());
      var bRank = ColorStyles.availabilityRank(b.getValue().getAvailability());
      if (aRank != bRank) {
        return Integer.compare(aRank, bRank);
      }
    }

    return a.getValue().getName().compareToIgnoreCase(b.getValue().getName());
  }

  /**
   * Removes the index entries for nodes with the child's uuid under this parent, recursing into
   * their children. A uuid left with no nodes loses its key.
   */
  private void unregisterItem(TreeItem<TreeItemData> parent, TreeItem<TreeItemData> child) {
    var items = itemsByKey.get(child.getValue().getUuid());
    if (items == null) {
      return;
    }
    for (var it = items.iterator(); it.hasNext();) {
      var next = it.next();
      // Matching by parent identity keeps nodes with the same uuid under other parents indexed.
      if (parent == next.getParent()) {
        it.remove();
        for (var treeItem : next.getChildren()) {
          unregisterItem(next, treeItem);
        }
      }
    }
    if (items.size() == 0) {
      itemsByKey.remove(child.getValue().getUuid());
      // The scheduler is told only when the last node for a uuid goes, so a uuid still shown
      // elsewhere stays registered.
      if (this.itemScheduler != null) {
        this.itemScheduler.accept(child);
      }
    }
  }

}
