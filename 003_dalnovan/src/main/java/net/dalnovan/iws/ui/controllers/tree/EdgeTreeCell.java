/*
 * Draws each row of the edge trees with a widget that matches the item's kind: navigation,
 * endpoint, favorite, group, search or talkgroup. Each cell owns an Inflate that builds at most
 * one widget per kind, on first use. updateItem reuses that widget on every call, fills it from
 * the item, and replaces the cell graphic only when the kind changes. setFontScale sets the cell's
 * font style and passes the scale to every widget built so far; widgets built later take the
 * stored scale. A drag that starts on a non-empty cell puts the item's clipboard content on a LINK
 * dragboard.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import net.dalnovan.iws.ui.components.Widget;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.EndpointItemController;
import net.dalnovan.iws.ui.controllers.tree.items.EndpointTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.FavoriteItemController;
import net.dalnovan.iws.ui.controllers.tree.items.FavoriteTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.GroupItemController;
import net.dalnovan.iws.ui.controllers.tree.items.GroupTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationItemController;
import net.dalnovan.iws.ui.controllers.tree.items.NavigationTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.SearchItemController;
import net.dalnovan.iws.ui.controllers.tree.items.SearchTreeItem;
import net.dalnovan.iws.ui.controllers.tree.items.TalkgroupItemController;
import net.dalnovan.iws.ui.controllers.tree.items.TalkgroupTreeItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EdgeTreeCell extends TreeCell<EdgeTreeItem> {

    private final Logger LOGGER = LogManager.getLogger(EdgeTreeCell.class);
    /**
     * Each cell makes its own Inflate, so a widget belongs to exactly one cell and is never shown
     * by two cells at once.
     */
    private final Inflate mInflate;
    private final TreeView<EdgeTreeItem> mTreeView;
    /**
     * Starts at 0.0, and updateItem multiplies the default font size by it, so a cell that shows
     * an item before setFontScale is called gets a 0 font size in its style.
     */
    private double mFontScale;

    public EdgeTreeCell(TreeView<EdgeTreeItem> treeView) {
        mTreeView = treeView;
        mInflate = new Inflate();

        // getTreeItem() is null for an empty cell, so dragging from blank space below the last row
        // does nothing.
        setOnDragDetected(event -> {
            LOGGER.debug("Drag detected");
            TreeItem<EdgeTreeItem> itemTreeItem = getTreeItem();
            if (itemTreeItem == null) {
                return;
            }
            // The drag begins for any non-empty cell; content and a drag image are set only when
            // the item returns clipboard content for its own TreeItem.
            Dragboard dragboard = startDragAndDrop(TransferMode.LINK);
            ClipboardContent clipboardContent = itemTreeItem.getValue().getClipboardContent(itemTreeItem);
            if (clipboardContent != null) { // Only drag if has clipboard content to put
                dragboard.setContent(clipboardContent);
                Image image = itemTreeItem.getValue().getDragImage();
                if(image == null) {
                    LOGGER.warn("Setting drag content as null for " + itemTreeItem.getValue().getClass());
                }
                // The event's X and Y are in the cell's own coordinates, so the image keeps the
                // offset at which the pointer grabbed the row.
                dragboard.setDragView(image, event.getX(), event.getY());
            }

            // Consuming the event keeps it from also reaching the tree view's handlers.
            event.consume();
        });
    }

    /**
     * The base size comes from the navigation widget, which is built here if it doesn't exist yet:
     * a default of 12 with scale 1.5 gives "-fx-font-size: 18.0". Inflate then passes the scale to
     * every widget built so far and stores it for widgets built later.
     */
    public void setFontScale(double scale) {
        mFontScale = scale;
        setStyle("-fx-font-size: " + mInflate.inflateNav().getController().getDefaultFontSize() * scale);
        mInflate.setFontScale(scale);
    }

    /**
     * super.updateItem must run first so TreeCell's item and empty state are current before the
     * graphic is chosen. Each branch fills the single widget for that kind with the new item's
     * data. A widget object is never rebuilt, so the instanceof chain selects the widget only. A
     * kind with no branch throws IllegalArgumentException during rendering.
     */
    @Override
    public void updateItem(EdgeTreeItem item, boolean empty) {
        super.updateItem(item, empty);

        if (item == null || empty) {
            setNullContent();
        } else {
            if (item instanceof NavigationTreeItem) {
                NavigationTreeItem nav = (NavigationTreeItem) item;
                Widget<HBox, NavigationItemController> widget = mInflate.inflateNav();
                widget.getController().setNavigationNode(nav.getNavigationNode());
                configureGraphic(widget.getNode());

            } else if (item instanceof EndpointTreeItem) {
                EndpointTreeItem end = (EndpointTreeItem) item;
                Widget<HBox, EndpointItemController> widget = mInflate.inflateEnd();
                widget.getController().setEndpoint(end.getEndpoint());
                configureGraphic(widget.getNode());

            } else if (item instanceof FavoriteTreeItem) {
                FavoriteTreeItem fav = (FavoriteTreeItem) item;
                Widget<HBox, FavoriteItemController> widget = mInflate.inflateFav();
                widget.getController().setFavoriteName(fav.getLabel());
                configureGraphic(widget.getNode());
            } else if (item instanceof GroupTreeItem) {
                GroupTreeItem grp = (GroupTreeItem) item;
                Widget<HBox, GroupItemController> widget = mInflate.inflateGrp();
                widget.getController().setGroupName(grp.getLabel());
                configureGraphic(widget.getNode());
            } else if (item instanceof SearchTreeItem) {
                SearchTreeItem srh = (SearchTreeItem) item;
                Widget<HBox, SearchItemController> widget = mInflate.inflateSrh();
                widget.getController().setSearchName(srh.getLabel());
                configureGraphic(widget.getNode());
            } else if(item instanceof TalkgroupTreeItem) {
                TalkgroupTreeItem tti = (TalkgroupTreeItem) item;
                Widget<HBox, TalkgroupItemController> widget = mInflate.inflateTti();
                widget.getController().setTalkgroup(tti.getTalkgroup());
                configureGraphic(widget.getNode());
            } else {
                throw new IllegalArgumentException("Unhandled class: " + item.getClass());
            }
        }

        // Force update to text scale
        if (item != null && !empty) {
            // The style is set again on every non-empty update because setNullContent clears it
            // whenever the cell is emptied. The size comes from the navigation widget's default
            // for every item kind.
            setStyle("-fx-font-size: " + mInflate.inflateNav().getController().getDefaultFontSize() * mFontScale);

            // Rebuilt on every update so the context menu reflects the item's current state
            setContextMenu(item.createContextMenu(getTreeView(), getTreeItem()));
        }
    }

    /**
     * Nothing is swapped when the same widget is already the graphic, so scrolling through rows of
     * one kind doesn't reset the graphic and stylesheets each time. On a change of kind, the
     * cell's stylesheets are replaced with the new widget's, and sheets copied for the previous
     * kind are dropped.
     */
    private void configureGraphic(Pane node) {
        if (node != getGraphic()) {
            getStylesheets().setAll(node.getStylesheets());
            setGraphic(node);
        }

    }

    /**
     * Clears every property that updateItem may have set, including the stylesheets copied by
     * configureGraphic, so a reused cell shows nothing from its last item.
     */
    private void setNullContent() {
        setText(null);
        setGraphic(null);
        setContextMenu(null);
        setStyle(null);
        getStylesheets().clear();
    }

    /**
     * Keeps track of a wrapped and inflated {@link javafx.scene.layout.Pane}s
     */
    private static class Inflate {

        private final Logger LOGGER = LogManager.getLogger(Inflate.class);

        /**
         * All six widgets are null until their inflate method is first called.
         */
        private Widget<HBox, NavigationItemController> mNav;
        private Widget<HBox, EndpointItemController> mEnd;
        private Widget<HBox, FavoriteItemController> mFav;
        private Widget<HBox, GroupItemController> mGrp;
        private Widget<HBox, SearchItemController> mSrh;
        private Widget<HBox, TalkgroupItemController> mTti;
        /**
         * Remembered so that a widget built after a scale change still gets the current scale.
         */
        private double mFontScale;

        /**
         * Only widgets built so far are updated here; the ones still null take mFontScale when
         * they are built.
         */
        public void setFontScale(double scale) {

            if (mNav != null) {
                mNav.getController().setFontScale(scale);
            }
            if (mEnd != null) {
                mEnd.getController().setFontScale(scale);
            }
            if (mFav != null) {
                mFav.getController().setFontScale(scale);
            }
            if (mGrp != null) {
                mGrp.getController().setFontScale(scale);
            }
            if (mSrh != null) {
                mSrh.getController().setFontScale(scale);
            }
            if(mTti != null) {
                mTti.getController().setFontScale(scale);
            }
            mFontScale = scale;
        }

        /**
         * The widget is built at most once. If create() throws, the error is logged and the field
         * stays null, so the method returns null and the next call tries again. The other inflate
         * methods work the same way for their kinds.
         */
        public Widget<HBox, NavigationItemController> inflateNav() {
            try {
                if (mNav == null) {
                    mNav = NavigationItemController.create();
                    mNav.getController().setFontScale(mFontScale);
                }
            } catch (Exception e) {
                LOGGER.error("Unable to inflate nav", e);
            }
            return mNav;
        }

        public Widget<HBox, EndpointItemController> inflateEnd() {
            try {
                if (mEnd == null) {
                    mEnd = EndpointItemController.create();
                    mEnd.getController().setFontScale(mFontScale);
                }
            } catch (Exception e) {
                LOGGER.error("Unable to inflate end", e);
            }
            return mEnd;
        }

        public Widget<HBox, FavoriteItemController> inflateFav() {
            try {
                if (mFav == null) {
                    mFav = FavoriteItemController.create();
                    mFav.getController().setFontScale(mFontScale);
                }
            } catch (Exception e) {
                LOGGER.error("Unable to inflate fav", e);
            }
            return mFav;
        }

        public Widget<HBox, GroupItemController> inflateGrp() {
            try {
                if (mGrp == null) {
                    mGrp = GroupItemController.create();
                    mGrp.getController().setFontScale(mFontScale);
                }
            } catch (Exception e) {
                LOGGER.error("Unable to inflate fav", e);
            }
            return mGrp;
        }

        public Widget<HBox, SearchItemController> inflateSrh() {
            try {
                if (mSrh == null) {
                    mSrh = SearchItemController.create();
                    mSrh.getController().setFontScale(mFontScale);
                }
            } catch (Exception e) {
                LOGGER.error("Unable to inflate search", e);
            }
            return mSrh;
        }

        public Widget<HBox, TalkgroupItemController> inflateTti() {
            try {
                if(mTti == null) {
                    mTti = TalkgroupItemController.create();
                    mTti.getController().setFontScale(mFontScale);
                }
            } catch (Exception e) {
                LOGGER.error("Unable to inflate search", e);
            }
            return mTti;
        }
    }
}
