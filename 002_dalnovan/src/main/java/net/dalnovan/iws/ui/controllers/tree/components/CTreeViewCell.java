/*
 * Renders one row of a JavaFX tree of TreeItemData values by swapping in an FXML panel that
 * matches the item's concrete class. Each cell owns an ItemInflater, which builds each panel kind
 * on first use and then reuses it. updateItem therefore only pushes new data into the cached
 * controller, and replaces the graphic only when a different panel kind is needed. Font scaling
 * flows from setFontScale into both the cell style and every inflated controller, and each update
 * reports back through the ModifiedListener. Endpoint rows also start a link drag carrying the
 * content their data supplies.
 */
package net.dalnovan.iws.ui.controllers.tree.components;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;

import net.dalnovan.iws.ui.controllers.tree.items.EndpointItem;
import net.dalnovan.iws.ui.controllers.tree.items.EndpointItemController;
import net.dalnovan.iws.ui.controllers.tree.items.FavoriteItem;
import net.dalnovan.iws.ui.controllers.tree.items.FavoriteItemController;
import net.dalnovan.iws.ui.controllers.tree.items.LabeledItemController;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationItemController;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.PlaceholderTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.SearchItemController;
import net.dalnovan.iws.ui.controllers.tree.items.SearchTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.TreeItemType;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CTreeViewCell extends TreeCell<TreeItemData> {

    /**
     * Package-visible so ItemInflater can log inflation failures under this class's logger.
     */
    static final Logger LOGGER = LogManager.getLogger(CTreeViewCell.class);

    /**
     * Panels cached per cell; the cell shows at most one of them at a time as its graphic.
     */
    private final ItemInflater mInflate = new ItemInflater();
    private final ModifiedListener mModified;
    /**
     * Stays 0 until setFontScale runs, so font sizes computed in updateItem only make sense after
     * that call.
     */
    private double mFontScale;

    public CTreeViewCell(ModifiedListener aModifiedListener) {
        mModified = aModifiedListener;
        // Only endpoint items start a drag; for other types the event is left unconsumed.
        setOnDragDetected(event -> {
            LOGGER.debug("Drag detected");

            TreeItem<TreeItemData> treeItem;

            if ((treeItem = getTreeItem()) != null) {
                TreeItemData data;
                if ((data = treeItem.getValue()) != null) {
                    if (data.getType() == TreeItemType.ENDPOINT) {
                        // LINK is the only transfer mode offered, so drop targets must accept
                        // linking.
                        final Dragboard dragboard = startDragAndDrop(TransferMode.LINK);

                        ClipboardContent content;

                        if ((content = data.getDragContent(treeItem)) != null) {
                            dragboard.setContent(content);
                            Image image;

                            // A missing image is only logged; the drag view is set to whatever
                            // getImage returned.
                            if ((image = treeItem.getValue().getImage()) == null) {
                                if (LOGGER.isWarnEnabled()) {
                                    LOGGER.warn("Setting drag content as null for " + data.getClass());
                                }
                            }

                            dragboard.setDragView(image);
                        }

                        // Consumed whenever the item is an endpoint, even when no content was
                        // produced.
                        event.consume();
                    }
                }
            }
        });
    }

    /**
     * Gets the expanded tree items that are not leaves, from this cell's item up to, but not including, the root.
     *
     * @return List of expanded tree items.
     */
    public List<TreeItem<TreeItemData>> getOpenedOnScreen() {
        // An empty cell or a cell without data yields an empty list rather than null.
        if ((getTreeItem() == null) || (getTreeItem().getValue() == null)) {
            return new ArrayList<>(0);
        }

        final List<TreeItem<TreeItemData>> returnList = new ArrayList<>(10);
        getOpenedOnScreen(returnList, getTreeItem());

        return returnList;
    }

    /**
     * Walks up from the given item towards the root, collecting expanded items that are not leaves.
     *
     * @param returnList   List of expanded items to eventually return.
     * @param aSearchLeaf  Tree item to start from.
     */
    private void getOpenedOnScreen(List<TreeItem<TreeItemData>> returnList, TreeItem<TreeItemData> aSearchLeaf) {
        boolean skipItem;
        // The loop stops once a node has no parent, so the root is never collected. Example: item
        // C under B under A under the root, with B expanded and A collapsed. C is a leaf and
        // skipped, B is added and A is not, giving [B].
        while (aSearchLeaf.getParent() != null) {
            // A node without data ends the walk, so its ancestors are not checked.
            if ((aSearchLeaf.getValue() == null)) {
                break;
            }
            else {
                skipItem = aSearchLeaf.getValue().isLeaf();
            }

            if (!skipItem && aSearchLeaf.isExpanded()) {
                returnList.add(aSearchLeaf);
            }

            aSearchLeaf = aSearchLeaf.getParent();
        }
    }

    /**
     * Sets the font scale of the displayed items on screen at the provided scale
     *
     * @param aFontScale   Scale factor applied to the default font size
     */
    public void setFontScale(double aFontScale) {
        mFontScale = aFontScale;
        // The navigation controller's captured label size is the base for the whole cell. With a
        // base of 12 and a scale of 1.5 the style becomes -fx-font-size: 18.0. Calling
        // getNavigation here inflates that panel even if this cell never shows a navigation item.
        setStyle("-fx-font-size: " + mInflate.getNavigation().getSecond().getDefaultFontSize() * aFontScale);
        // Passes the scale to every panel already inflated and stores it for panels inflated
        // later.
        mInflate.setFontScale(aFontScale);
    }

    @Override
    public void updateItem(TreeItemData item, boolean empty) {
        // The superclass update runs first so the cell's item and empty state are current before
        // the graphic is chosen.
        super.updateItem(item, empty);

        // Empty rows are cleared because cells are reused for different items while scrolling.
        if (item == null || empty) {
            setNullContent();
        }
        else if (item instanceof NavigationTreeItem) {
            final Pair2<HBox, NavigationItemController> pair;

            (pair = mInflate.getNavigation()).getSecond().setLabel(item.getName());

            // The graphic is replaced only when switching panel kinds. The panel's stylesheets are
            // copied onto the cell so its CSS also applies at cell level.
            if (pair.getFirst() != getGraphic()) {
                getStylesheets().setAll(pair.getFirst().getStylesheets());
                setGraphic(pair.getFirst());
            }
        }
        else if (item instanceof EndpointItem endpoint) {
            final Pair2<HBox, EndpointItemController> pair;

            (pair = mInflate.getEndpoint()).getSecond().setEndpoint(endpoint.getSelectorItem());

            if (pair.getFirst() != getGraphic()) {
                getStylesheets().setAll(pair.getFirst().getStylesheets());
                setGraphic(pair.getFirst());
            }
        }
        else if (item instanceof FavoriteItem) {
            final Pair2<HBox, FavoriteItemController> pair;

            (pair = mInflate.getFavorite()).getSecond().setFavoriteName(item.getName());

            if (pair.getFirst() != getGraphic()) {
                getStylesheets().setAll(pair.getFirst().getStylesheets());
                setGraphic(pair.getFirst());
            }
        }
        else if (item instanceof PlaceholderTreeItem placeholderTreeItem) {
            Pair2<HBox, LabeledItemController> pair;

            (pair = mInflate.getLabeled()).getSecond().setLabel(placeholderTreeItem.getLabelBinding());

            if (pair.getFirst() != getGraphic()) {
                getStylesheets().setAll(pair.getFirst().getStylesheets());
                setGraphic(pair.getFirst());
            }
        }
        else if (item instanceof SearchTreeItem searchTreeItem) {
            final Pair2<HBox, SearchItemController> pair;

            (pair = mInflate.getSearch()).getSecond().setLabel(searchTreeItem.getName());

            if (pair.getFirst() != getGraphic()) {
                getStylesheets().setAll(pair.getFirst().getStylesheets());
                setGraphic(pair.getFirst());
            }
        }
        else {
            // Any TreeItemData type not matched above fails loudly instead of showing stale
            // content.
            throw new IllegalArgumentException("Unhandled class: " + item.getClass());
        }

        // set extra flair
        if (item != null && !empty) {
            // Reapplied on every update because setNullContent wipes the style. The context menu
            // is rebuilt from the current item each time.
            setStyle("-fx-font-size: " + mInflate.getNavigation().getSecond().getDefaultFontSize() * mFontScale);
            setContextMenu(item.getContextMenu(getTreeView(), getTreeItem()));
        }

        // let the tree know
        mModified.onModified();
    }

    /**
     * Resets every visual property this cell sets, so a recycled cell keeps nothing from its
     * previous item.
     */
    private void setNullContent() {
        setText(null);
        setGraphic(null);
        setContextMenu(null);
        setStyle(null);
        getStylesheets().clear();
    }
}
