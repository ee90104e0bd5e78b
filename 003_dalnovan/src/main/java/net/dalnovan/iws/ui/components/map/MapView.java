package net.dalnovan.iws.ui.components.map;

import javafx.scene.Node;

/**
 * An interface used to abstract the implementation of a Map View.
 */
public interface MapView {

    /**
     * Create a MapView.
     *
     * @param url      The URL of the map to display.
     * @param listener The callback to be notified when the map is prepared.
     */
    void asyncPrepare(String url, OnPreparedListener listener);

    /**
     * Shutdown the MapView. This should clean up resources used
     * by this instance.
     */
    void shutdown();

    /**
     * The node may be handed over before the URL has finished loading, so callers should not
     * assume map content is present yet.
     */
    interface OnPreparedListener {
        /**
         * Called when the MapView is prepared.
         *
         * @param mapNode The node to place in a scene graph.
         */
        void onPrepared(Node mapNode);
    }
}
