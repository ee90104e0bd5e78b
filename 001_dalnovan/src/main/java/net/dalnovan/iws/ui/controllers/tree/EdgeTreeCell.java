/*
 * Renders each EdgeTreeItem in the endpoint tree by using the item's own node as the cell graphic,
 * together with the item's context menu and stylesheets. It also starts a link-mode drag that
 * carries the item's clipboard content and drag image. Because virtualized cells are recycled,
 * updateItem either fills the cell from the new item or clears every field when the cell becomes
 * empty.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EdgeTreeCell extends TreeCell<EdgeTreeItem> {
    private Logger LOGGER = LogManager.getLogger(EdgeTreeCell.class);
    private TextField textField;
    private TreeView<EdgeTreeItem> mTreeView;

    public EdgeTreeCell(TreeView<EdgeTreeItem> treeView) {
        super();

        mTreeView = treeView;
        // The drag carries the item's clipboard content and drag image. When the item yields no
        // content the dragboard stays empty, and the event is consumed in every case.
        setOnDragDetected (e -> {
            LOGGER.debug("Drag detected");
            Dragboard dragboard = startDragAndDrop(TransferMode.LINK);
            TreeItem<EdgeTreeItem> itemTreeItem = getTreeItem();
            if (itemTreeItem == null || itemTreeItem.getValue() == null) {
                e.consume();
                return;
            }
            ClipboardContent clipboardContent = itemTreeItem.getValue().getClipboardContent(itemTreeItem);

            // Make sure there is actually data before sending it to the drag board
            if (clipboardContent != null) {
                dragboard.setContent(clipboardContent);
                Image image = itemTreeItem.getValue().getDragImage();
                if (image == null) {
                    LOGGER.warn("Setting drag content as null for " + itemTreeItem.getValue().getClass());
                }
                // The drag image is anchored at the cursor's position within the cell.
                dragboard.setDragView(image, e.getX(), e.getY());
            }
            e.consume();
        });
    }

    @Override
    public void updateItem(EdgeTreeItem item, boolean empty) {
        super.updateItem(item, empty);
        if (!isEmpty()) {
            setContent(item.getNode(), item);
        } else {
            setNullContent();
        }
    }

    private void setContent(Node node, EdgeTreeItem item) {
        if(node == null) {
            setText("No Content");
        } else {
            setGraphic(node);
            setContextMenu(item.createContextMenu(mTreeView, getTreeItem()));
        }

        // The stylesheets are replaced only when the item's list is not already fully present,
        // which avoids resetting them on each redraw of a recycled cell.
        if(!getStylesheets().containsAll(item.getStylesheets())) {
            getStylesheets().clear();
            getStylesheets().addAll(item.getStylesheets());
        }
    }

    private void setNullContent() {
        setText(null);
        setGraphic(null);
        setContextMenu(null);
        setStyle(null);
        getStylesheets().clear();
    }
}
