/*
 * Tree entry for a favorite that is identified only by its name. getNode lazily loads an FXML row,
 * gives its controller the name and the context's current text scale, and caches the row. The
 * stylesheet list and font-scale changes depend on that first successful load. Favorites supply no
 * clipboard content or drag image, and two entries are equal when their names are equal.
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
import net.dalnovan.iws.ui.controllers.tree.FavoriteItemController;
import net.dalnovan.iws.ui.controllers.tree.TreeMenuBuilder;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FavoriteTreeItem extends BaseEdgeItem {
  private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
  private Logger LOGGER = LogManager.getLogger(FavoriteTreeItem.class);
  private String mFavoriteName;
  private volatile Node mNode;
  private ObservableList<String> mStylesheets;
  private FavoriteItemController mController;

  public FavoriteTreeItem(String favoriteName) {
    mFavoriteName = favoriteName;
  }

  @Override
  public Node getNode() {
    if (mNode == null) {
      try {
        FXMLLoader loader =
            new FXMLLoader(getClass().getResource("/layout/tree/view/tree_favorite.fxml"));
        HBox node = loader.load();
        mController = loader.getController();
        mController.setFavoriteName(mFavoriteName);
        mController.setFontScale(mEdgeContext.getTextScaleSize());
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
    return null;
  }

  @Override
  public Image getDragImage() {
    return null;
  }

  @Override
  public String getLabel() {
    return mFavoriteName;
  }

  @Override
  public TreeType getTreeType() {
    return TreeType.FAVORITE;
  }

  @Override
  public ContextMenu createContextMenu(TreeView treeView, TreeItem treeItem) {
    return TreeMenuBuilder.createFavoritesMenu(treeView, treeItem);
  }

  @Override
  public void setFontScale(double scale) {
    // Does nothing until getNode has created the controller. The row then starts from the
    // context's scale rather than from this value.
    if (mController != null) {
      mController.setFontScale(scale);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Compares exact classes, so an instance of a subclass never equals a FavoriteTreeItem.
    if (o == null || getClass() != o.getClass()) return false;
    FavoriteTreeItem that = (FavoriteTreeItem) o;
    return mFavoriteName != null ? mFavoriteName.equals(that.mFavoriteName)
        : that.mFavoriteName == null;
  }

  @Override
  public int hashCode() {
    // Matches equals: equal names give equal hashes, and a null name hashes to 0.
    return mFavoriteName != null ? mFavoriteName.hashCode() : 0;
  }
}
