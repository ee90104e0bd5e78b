/*
 * Callback that receives an item and the mouse event as it is moved.
 */
package net.dalnovan.iws.ui.components.reorderablelist;

import javafx.scene.input.MouseEvent;

public interface ItemMoveListener {
    boolean onMove(ReorderableItem newItem, MouseEvent event);
}
