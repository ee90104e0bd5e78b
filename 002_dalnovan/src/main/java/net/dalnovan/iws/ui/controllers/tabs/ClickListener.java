package net.dalnovan.iws.ui.controllers.tabs;

/**
 * Event listener interface that defines a callback
 * to perform actions when a node has been clicked.
 */
public interface ClickListener {
    /**
     * Actions to take when the node is clicked.
     */
    void onClicked();
}
