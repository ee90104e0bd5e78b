package net.dalnovan.iws.ui.controllers.list;

/**
 * Receives unseen-message state changes from a message view.
 */
public interface NewItemListener {
    void onNewItems();

    void onAllItemsSeen();
}
