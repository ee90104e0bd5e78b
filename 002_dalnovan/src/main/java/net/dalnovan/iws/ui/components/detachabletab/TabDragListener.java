package net.dalnovan.iws.ui.components.detachabletab;

import javafx.scene.input.MouseEvent;

/**
 * A listener that is notified if a tab has been dragged from or into a particular {@link DetachableTabPane detachable tab pane}.
 */
interface TabDragListener {
    /**
     * Called when a tab has been dragged from a {@link DetachableTabPane}.
     * @param button the tab bar button that is being dragged
     * @param event the mouse event
     * @return true if the event was consumed
     */
    boolean onMove(TabBarButton button, MouseEvent event);

    /**
     * Called when the drag of a tab from a {@link DetachableTabPane} has ended.
     * @param button the tab bar button that is being dragged
     * @param event the last mouse event
     * @return true if the event was consumed
     */
    boolean onComplete(TabBarButton button, MouseEvent event);

    /**
     * Called when a tab requests to be returned to its home pane.
     * @param tab the detachable tab requesting to go home
     * @return true if the request was handled
     */
    boolean onTabRequestGoHome(DetachableTab tab);

    /**
     * Called when space is being requested for the {@link DetachableTab}. If a content exists, its parent pane bounds
     * should be returned.
     *
     * @param detachableTab the detachable tab requesting its tab parent content
     * @return the tab parent content of this pane
     */
    TabParentContent requestParentContent(DetachableTab detachableTab);
}
