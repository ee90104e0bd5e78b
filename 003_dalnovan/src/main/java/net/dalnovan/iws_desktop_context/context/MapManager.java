package net.dalnovan.iws_desktop_context.context;

/**
 * Interface with the map component of the iWS.
 */

public interface MapManager {

    /**
     * Gets the number of unseen attention events from the map.
     * @return Number of unseen attention events from the map.
     */
    int unseenMapAttentionEvents();

    /**
     * Requests a map tab to be attended to.
     */
    void requestMapAttention();

    /**
     * Acknowledges a map tab request from the user.
     */
    void acknowledgeMapAttention();
}
