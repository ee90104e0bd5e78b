/*
 * Tree entry for a saved search that is known only by its name. getNode lazily loads an FXML row,
 * passes the name and the context's current text scale to its controller, and caches the row.
 * Stylesheets and font-scale changes depend on that first successful load. Searches supply no
 * clipboard content or drag image, and entries with equal names are equal.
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

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.controllers.tree.SearchItemController;
import net.dalnovan.iws.ui.controllers.tree.TreeMenuBuilder;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SearchTreeItem extends BaseEdgeItem {
  private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
  private SearchItemController mController;
  private Logger LOGGER = LogManager.getLogger(SearchTreeItem.class);
  private String mSearchName;
  /**
   * Volatile and written last in getNode, after the controller is set up, so a non-null row is
   * ready to use.
   */
  private volatile Node mNode;
  private ObservableList<String> mStylesheets;

  public SearchTreeItem(String searchName) {
    mSearchName = searchName;
  }

  @Override
  public Node getNode() {
    if (mNode == null) {
      try {
        FXMLLoader loader =
            new FXMLLoader(getClass().getResource("/layout/tree/view/tree_search.fxml"));
        HBox node = loader.load();
        mController = loader.getController();
        mController.setSearchName(mSearchName);
        mController.setFontScale(mEdgeContext.getTextScaleSize());
        mStylesheets = node.getStylesheets();
        mNode = node;
      } catch (IOException e) {
        // The failure is only logged. The row stays null and the next getNode call loads it again.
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
    return mSearchName;
  }

  @Override
  public TreeType getTreeType() {
    return TreeType.SEARCH;
  }

  @Override
  public ContextMenu createContextMenu(TreeView treeView, TreeItem treeItem) {
    return TreeMenuBuilder.createSearchMenu(treeView, treeItem);
  }

  @Override
  public void setFontScale(double scale) {
    // Has no effect until the row has been built. The initial scale comes from the context
    // instead.
    if (mController != null) {
      mController.setFontScale(scale);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass equality, so subclasses never compare equal to this class.
    if (o == null || getClass() != o.getClass()) return false;

    SearchTreeItem that = (SearchTreeItem) o;

    return mSearchName != null ? mSearchName.equals(that.mSearchName)
        : that.mSearchName == null;
  }

  @Override
  public int hashCode() {
    // Consistent with equals; a null name hashes to 0.
    return mSearchName != null ? mSearchName.hashCode() : 0;
  }
}
