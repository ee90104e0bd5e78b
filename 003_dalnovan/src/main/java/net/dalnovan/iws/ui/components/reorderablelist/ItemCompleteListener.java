/*
 * Callback that receives the dragged item and the mouse event when a drag finishes.
 */
package net.dalnovan.iws.ui.components.reorderablelist;

import javafx.scene.input.MouseEvent;

public interface ItemCompleteListener {
    boolean onCompleted(ReorderableItem draggedItem, MouseEvent event);
}
