/*
 * Callback the map bridge uses to announce loading and to check activity.
 */
package net.dalnovan.iws.ui.element.map;

public interface MapHost {

    void onMapLoaded(NetworkMapBridge actionBridge);

    boolean isActive();
}
