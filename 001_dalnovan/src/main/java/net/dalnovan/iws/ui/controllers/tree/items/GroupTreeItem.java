/*
 * Tree entry for a group that carries an id and a display name; both together define equality.
 * getNode lazily loads an FXML row, sets the group name and the context's current text scale on
 * its controller, and caches the row. Stylesheets and font-scale updates are available only after
 * that load succeeds. Copying or dragging a group collects endpoint ids from the given tree item
 * into invite clipboard content, with a drag image rendered from the group name.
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

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.controllers.tree.GroupItemController;
import net.dalnovan.iws.ui.controllers.tree.TreeMenuBuilder;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupTreeItem extends BaseEdgeItem {

  private static final Logger LOGGER = LogManager.getLogger(GroupTreeItem.class);
  private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
  private final String mGroupId;
  private final String mGroupName;
  /**
   * Volatile and set only after the controller and stylesheets, so a non-null value means the row
   * is fully configured.
   */
  private volatile Node mNode;
  private ObservableList<String> mStylesheets;
  private GroupItemController mController;

  public GroupTreeItem(String groupId, String groupName) {
    mGroupId = groupId;
    mGroupName = groupName;
  }

  public String getGroupId() {
    return mGroupId;
  }

  @Override
  public ObservableList<String> getStylesheets() {
    return mStylesheets;
  }

  @Override
  public ClipboardContent getClipboardContent(TreeItem<EdgeTreeItem> treeItem) {
    // Starts from an empty list. The ids come from the TreeItem argument, not from this object's
    // fields.
    String[] ids = inviteEndpointsUnderItem(treeItem, new ArrayList<>()).toArray(new String[0]);
    return EndpointDragSerializer.createInviteEndpoint(ids);
  }

  @Override
  public Image getDragImage() {
    return IconLoader.createStringDrag(mGroupName);
  }

  @Override
  public String getLabel() {
    return mGroupName;
  }

  @Override
  public TreeType getTreeType() {
    return TreeType.GROUP;
  }

  @Override
  public ContextMenu createContextMenu(TreeView treeView, TreeItem treeItem) {
    return TreeMenuBuilder.createGroupMenu(treeView, treeItem);
  }

  @Override
  public Node getNode() {
    if (mNode == null) {
      try {
        FXMLLoader loader =
            new FXMLLoader(getClass().getResource("/layout/tree/view/tree_group.fxml"));
        HBox node = loader.load();
        mController = loader.getController();
        mController.setGroupName(mGroupName);
        mController.setFontScale(mEdgeContext.getTextScaleSize());
        mStylesheets = node.getStylesheets();
        mNode = node;
      } catch (IOException e) {
        // The failure is only logged. mNode stays null, so callers get null and a later call loads
        // the row again.
        LOGGER.error("Unable to load node", e);
      }
    }
    return mNode;
  }

  @Override
  public void setFontScale(double scale) {
    if (mController != null) {
      mController.setFontScale(scale);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GroupTreeItem that = (GroupTreeItem) o;

    // Ids are compared first, so two groups with the same name but different ids are unequal.
    if (mGroupId != null ? !mGroupId.equals(that.mGroupId) : that.mGroupId != null) return false;
    return mGroupName != null ? mGroupName.equals(that.mGroupName) : that.mGroupName == null;
  }

  @Override
  public int hashCode() {
    int result = mGroupId != null ? mGroupId.hashCode() : 0;
    // Example: id "a" and a null name give 31 * "a".hashCode() + 0 = 31 * 97 = 3007.
    result = 31 * result + (mGroupName != null ? mGroupName.hashCode() : 0);
    return result;
  }
}
