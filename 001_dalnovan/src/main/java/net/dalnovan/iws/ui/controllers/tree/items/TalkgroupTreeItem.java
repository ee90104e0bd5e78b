/*
 * Tree entry that wraps a Talkgroup. getNode lazily loads an FXML row, gives its controller the
 * talkgroup and the context's current text scale, and caches the row. Stylesheets and font-scale
 * changes take effect only after that load succeeds. Talkgroups supply no clipboard content or
 * drag image.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

import java.io.IOException;

import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;

import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.controllers.tree.TalkgroupItemController;
import net.dalnovan.iws.ui.controllers.tree.TreeMenuBuilder;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TalkgroupTreeItem extends BaseEdgeItem {
  /**
   * Read when the instance is created. Only its text scale is used, once, when the row is built.
   */
  private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
  private Logger LOGGER = LogManager.getLogger(TalkgroupTreeItem.class);
  private Talkgroup mTalkgroup;
  private volatile Node mNode;
  private ObservableList<String> mStylesheets;
  private TalkgroupItemController mController;

  public TalkgroupTreeItem(Talkgroup talkgroup) {
    mTalkgroup = talkgroup;
  }

  public Talkgroup getTalkgroup() {
    return mTalkgroup;
  }

  @Override
  public Node getNode() {
    if (mNode == null) {
      try {
        FXMLLoader loader =
            new FXMLLoader(getClass().getResource("/layout/tree/view/tree_talkgroup.fxml"));
        HBox node = loader.load();
        mController = loader.getController();
        mController.setTalkgroup(mTalkgroup);
        mController.setFontScale(mEdgeContext.getTextScaleSize());
        mStylesheets = node.getStylesheets();
        mNode = node;
      } catch (IOException e) {
        // A failed load is only logged, which leaves mNode null so the next call tries again.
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
    return null;
  }

  @Override
  public Image getDragImage() {
    return null;
  }

  @Override
  public String getLabel() {
    return mTalkgroup.getName();
  }

  @Override
  public TreeType getTreeType() {
    return TreeType.TALKGROUP;
  }

  @Override
  public ContextMenu createContextMenu(TreeView treeView, TreeItem treeItem) {
    return TreeMenuBuilder.createTalkgroupMenu(treeView, treeItem);
  }

  @Override
  public void setFontScale(double scale) {
    // Skipped until getNode has created the controller; the row then starts from the context's
    // scale.
    if (mController != null) {
      mController.setFontScale(scale);
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Example: a null talkgroup gives 31 * 1 + 0 = 31; otherwise the result is 31 plus the
    // talkgroup's own hash.
    result = prime * result + ((mTalkgroup == null) ? 0 : mTalkgroup.hashCode());
    return result;
  }
}
