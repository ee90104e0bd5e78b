/*
 * Tree entry that wraps an Endpoint and the TreeItem it was created under. getNode lazily loads an
 * FXML row, gives its controller the context's current text scale and the endpoint, and caches the
 * row. Stylesheets and later font-scale changes go through that cached row and controller, so they
 * stay null or do nothing until a load succeeds. Copying or dragging the entry packs endpoint ids
 * into invite clipboard content.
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

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.controllers.tree.EndpointItemController;
import net.dalnovan.iws.ui.controllers.tree.TreeMenuBuilder;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EndpointTreeItem extends BaseEdgeItem {
  private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
  private Logger LOGGER = LogManager.getLogger(EndpointTreeItem.class);
  private Endpoint mEndpoint;
  private TreeItem mParentItem;
  /**
   * Volatile and assigned last in getNode. A reader that sees it non-null therefore also sees the
   * controller and stylesheets that were set before it.
   */
  private volatile Node mNode;
  private ObservableList<String> mStylesheets;
  private EndpointItemController mController;

  public EndpointTreeItem(Endpoint endpoint, TreeItem parent) {
    mEndpoint = endpoint;
    mParentItem = parent;
  }

  @Override
  public Node getNode() {
    if (mNode == null) {
      try {
        FXMLLoader loader =
            new FXMLLoader(getClass().getResource("/layout/tree/view/tree_endpoint.fxml"));
        HBox node = loader.load();
        mController = loader.getController();
        mController.setFontScale(mEdgeContext.getTextScaleSize());
        mController.setEndpoint(mEndpoint);
        mStylesheets = node.getStylesheets();
        mNode = node;
      } catch (IOException e) {
        LOGGER.error("Unable to load node", e);
      }
    }
    return mNode;
  }

  @Override
  public ObservableList<String> getStylesheets() {
    return mStylesheets;
  }

  @Override
  public ClipboardContent getClipboardContent(TreeItem<EdgeTreeItem> treeItem) {
    // Ids are gathered from the treeItem argument into a fresh empty list, then passed as an array
    // to the invite serializer.
    String[] ids = inviteEndpointsUnderItem(treeItem, new ArrayList<>()).toArray(new String[0]);
    return EndpointDragSerializer.createInviteEndpoint(ids);
  }

  @Override
  public Image getDragImage() {
    return IconLoader.createEndpointDrag(mEndpoint);
  }

  public Endpoint getEndpoint() {
    return mEndpoint;
  }

  /**
   * The new endpoint feeds getLabel, the drag image and hashCode. A row that is already built
   * keeps the endpoint it was given, because nothing here passes the new one to the controller.
   */
  public void setEndpoint(Endpoint endpoint) {
    mEndpoint = endpoint;
  }

  @Override
  public String getLabel() {
    return mEndpoint.getName();
  }

  @Override
  public TreeType getTreeType() {
    return TreeType.ENDPOINT;
  }

  @Override
  public ContextMenu createContextMenu(TreeView treeView, TreeItem treeItem) {
    return TreeMenuBuilder.createEndpointMenu(treeView, treeItem);
  }

  @Override
  public void setFontScale(double size) {
    // Does nothing before getNode has created the controller. The row then starts from the
    // context's scale, not from this value.
    if (mController != null) {
      mController.setFontScale(size);
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Worked case: with a null endpoint and a null parent the result is 31 * 1 + 0 = 31. A parent
    // adds its own hash on top of that.
    result = prime * result + ((mEndpoint == null) ? 0 : mEndpoint.hashCode());
    if (mParentItem != null) {
      result += mParentItem.hashCode();
    }
    return result;
  }
}
