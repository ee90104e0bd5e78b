/*
 * Tree entry that wraps a NavigationNode together with the EdgeTreeItem it belongs under. Equality
 * needs both to match, so the same node under two parents gives two distinct entries. getNode
 * lazily loads an FXML row, passes the node and the context's current text scale to its
 * controller, and caches the row. Stylesheets and font-scale updates work only after that load.
 * Copying or dragging collects endpoint ids from the given tree item into invite clipboard
 * content.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;
import java.util.ArrayList;

import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;

import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.controllers.tree.NavigationItemController;
import net.dalnovan.iws.ui.controllers.tree.TreeMenuBuilder;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NavigationTreeItem extends BaseEdgeItem {

  private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
  private Logger LOGGER = LogManager.getLogger(NavigationTreeItem.class);
  private NavigationNode mNavNode;
  /**
   * Part of equals and hashCode. It holds the parent's EdgeTreeItem value, not its TreeItem.
   */
  private EdgeTreeItem mParent;
  private volatile Node mNode;
  private ObservableList<String> mStyleSheets;
  private NavigationItemController mController;

  public NavigationTreeItem(NavigationNode navigationNode, EdgeTreeItem parent) {
    mNavNode = navigationNode;
    mParent = parent;
  }

  @Override
  public Node getNode() {
    if (mNode == null) {
      try {
        FXMLLoader loader =
            new FXMLLoader(getClass().getResource("/layout/tree/view/tree_navigation.fxml"));
        HBox node = loader.load();
        mController = loader.getController();
        mController.setNavigationNode(mNavNode);
        mController.setFontScale(mEdgeContext.getTextScaleSize());
        mStyleSheets = node.getStylesheets();
        mNode = node;
      } catch (IOException e) {
        // mNode stays null after a failed load, so null is returned and the next call tries again.
        LOGGER.error("Unable to load node", e);
      }
    }
    return mNode;
  }

  @Override
  public ObservableList<String> getStylesheets() {
    return mStyleSheets;
  }

  @Override
  public ClipboardContent getClipboardContent(TreeItem<EdgeTreeItem> treeItem) {
    // The ids come from the TreeItem argument and are gathered into a fresh empty list.
    String[] ids = inviteEndpointsUnderItem(treeItem, new ArrayList<>()).toArray(new String[0]);
    return EndpointDragSerializer.createInviteEndpoint(ids);
  }

  @Override
  public Image getDragImage() {
    return IconLoader.createStringDrag(mNavNode.getLabel());
  }

  public NavigationNode getNavigationNode() {
    return mNavNode;
  }

  @Override
  public String getLabel() {
    String label = null;
    // Returns null when no navigation node was given.
    if (mNavNode != null) {
      label = mNavNode.getLabel();
    }
    return label;
  }

  @Override
  public TreeType getTreeType() {
    return TreeType.NAVIGATION;
  }

  @Override
  public ContextMenu createContextMenu(TreeView treeView, TreeItem treeItem) {
    return TreeMenuBuilder.createNavigationMenu(treeView, treeItem);
  }

  @Override
  public void setFontScale(double scale) {
    // Ignored before getNode has created the controller. The row then starts from the context's
    // scale.
    if (mController != null) {
      mController.setFontScale(scale);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NavigationTreeItem that = (NavigationTreeItem) o;

    if (mNavNode != null ? !mNavNode.equals(that.mNavNode) : that.mNavNode != null) return false;
    return mParent != null ? mParent.equals(that.mParent) : that.mParent == null;
  }

  @Override
  public int hashCode() {
    // Combines the label's hash with the parent's hash: result = 31 * label.hashCode() + parent
    // hash. A missing node or a missing parent contributes 0.
    int result = mNavNode != null ? mNavNode.getLabel().hashCode() : 0;
    result = 31 * result + (mParent != null ? mParent.hashCode() : 0);
    return result;
  }
}
