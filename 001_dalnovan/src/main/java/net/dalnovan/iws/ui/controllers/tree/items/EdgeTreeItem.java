/*
 * Contract for an entry in a JavaFX tree of TreeItem<EdgeTreeItem>. Each entry supplies its own
 * view node, stylesheets, label, type tag, context menu, drag image and clipboard payload, and it
 * accepts font-scale changes.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;

public interface EdgeTreeItem {
  ObservableList<String> getStylesheets();

  ClipboardContent getClipboardContent(TreeItem<EdgeTreeItem> treeItem);

  Image getDragImage();

  String getLabel();

  TreeType getTreeType();

  Node getNode();

  ContextMenu createContextMenu(TreeView treeView, TreeItem<EdgeTreeItem> treeItem);

  List<String> inviteEndpointsUnderItem(TreeItem<EdgeTreeItem> treeItem, List<String> ids);

  void setFontScale(double value);
}
