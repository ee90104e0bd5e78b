/*
 * Listener for map events: a node-ready notice carrying an id and a NodeReadyListener, and a
 * refresh notice.
 */
package net.dalnovan.iws.ui.element.map;

public interface MapEventListener
{
    void notifyNodeReady(String id, NodeReadyListener listener);
    void notifyRefresh();
}
